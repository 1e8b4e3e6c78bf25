/*
 * Builds a photo path under filesDir/img whose name is unique to the millisecond, creating the
 * folder but not the file itself.
 */
package cn.brirador.housenet;

import android.content.Context;

import java.io.File;

public class FileManager {
    /** A new file for a camera photo, in the app's "img" folder (a FileProvider path). */
    public static File getImgFile(Context context) {
        File dir = new File(context.getFilesDir(), "img");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
