/*
 * Starts the system installer with an ACTION_VIEW intent for an apk URI. NEW_TASK lets a
 * non-activity context start it, and the read grant lets the installer open a content URI.
 */
package allen.frame.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands an apk to the package installer. */
public class FileIntent {
    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void installApk(Context context, File file) {
        installApk(context, Uri.fromFile(file));
    }
}
