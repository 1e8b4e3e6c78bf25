/*
 * Converts between base64 text, Bitmaps and PNG bytes.
 */
package cn.brirador.housenet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class WXUtil {
    /** The image that base64 encodes, or null when it is not base64 or not an image. */
    public static Bitmap stringtoBitmap(String base64) {
        try {
            // Bad base64 throws IllegalArgumentException; valid bytes that are not an image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so 100 changes nothing; recycling only after compress
        // keeps the bitmap usable for it.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
