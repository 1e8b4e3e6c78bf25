/*
 * Holds one OkHttpClient that is reused here and by DownLoadHelper, which reaches the
 * package-private client field.
 */
package allen.frame.tools;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Blocking HTTP on one shared client: call it off the main thread. */
public class OkHttpHelper {
    private static final OkHttpHelper helper = new OkHttpHelper();
    final OkHttpClient client = new OkHttpClient();

    public static OkHttpHelper getInstance() {
        return helper;
    }

    /** The response body, or null when the request fails or is not answered with success. */
    public String okHttpGet(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is read in full before try-with-resources closes the response; errors and
            // non-success codes both give null, but only errors are logged.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Logger.http("okHttpGet", url + ": " + e);
            return null;
        }
    }
}
