/*
 * One shared instance streams an HTTP GET through OkHttpHelper's client into
 * filesDir/folder/app.apk, overwriting any earlier copy, and remembers that file for getFile. It
 * blocks, so it belongs on the thread that UpdateInterface.downLoad runs on.
 */
package allen.frame.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a file into a folder of the app's files, reporting progress to an AppDialog. */
public class DownLoadHelper {
    private static final DownLoadHelper helper = new DownLoadHelper();
    private File file;

    public static DownLoadHelper getInstall() {
        return helper;
    }

    /** The last file downLoadAppFile wrote. */
    public File getFile() {
        return file;
    }

    /** Blocking: saves url as folder/app.apk; 0 when the file was saved, -1 otherwise. */
    public int downLoadAppFile(AppDialog dialog, String folder, String url) {
        File dir = new File(dialog.getContext().getFilesDir(), folder);
        dir.mkdirs();
        try (Response response = OkHttpHelper.getInstance().client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return -1;
            }
            ResponseBody body = response.body();
            // file is set before copying, so after a failed copy getFile names the partly written
            // file.
            file = new File(dir, "app.apk");
            long total = body.contentLength(), done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // contentLength is -1 when the size is unknown, and then no progress is sent;
                    // with 200000 bytes in total, 50000 done gives 25.
                    if (total > 0) {
                        dialog.setProgress((int) (done * 100 / total));
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            // Network, disk and body errors all end here; they are logged under the http switch
            // and give -1.
            Logger.http("downLoadAppFile", url + ": " + e);
            return -1;
        }
    }
}
