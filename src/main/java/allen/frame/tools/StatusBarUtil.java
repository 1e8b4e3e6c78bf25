/*
 * Resolves a colour resource id to its value and paints the window's status bar with it.
 */
package allen.frame.tools;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
