/*
 * A single instance lets setup code chain setHttp and setDebug, but both switches are static, so
 * they hold for every caller and both start on.
 */
package allen.frame.tools;

import android.util.Log;

/** Log switches: debug for e(), http for http(). */
public class Logger {
    private static final Logger logger = new Logger();
    private static boolean debug = true;
    private static boolean http = true;

    public static Logger init() {
        return logger;
    }

    public Logger setHttp(boolean isHttp) {
        http = isHttp;
        return this;
    }

    public Logger setDebug(boolean isDebug) {
        debug = isDebug;
        return this;
    }

    public static void e(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null msg into the text null.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void http(String tag, String msg) {
        if (http) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
