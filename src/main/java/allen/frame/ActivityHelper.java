/*
 * Gives a screen two helpers: the app-wide preferences file named after the package, and a centred
 * ProgressBar laid over android.R.id.content. The spinner is kept in loading between calls, so
 * START and SUCCES must be paired on the same helper.
 */
package allen.frame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ActivityHelper {
    public static final int PROGRESS_STATE_START = 0;
    public static final int PROGRESS_STATE_SUCCES = 1;
    private final Activity activity;
    /**
     * Non-null exactly while the spinner is attached; the null checks make a repeated START or a
     * repeated SUCCES do nothing.
     */
    private ProgressBar loading;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** The one preferences file of the whole app. */
    public SharedPreferences getSharedPreferences() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /** START shows a loading spinner over the screen's content, SUCCES removes it. */
    public void setLoadUi(int state, String msg) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (state == PROGRESS_STATE_START && loading == null) {
            loading = new ProgressBar(activity);
            // FrameLayout params with CENTER gravity centre the spinner over the screen's own
            // layout instead of stacking it at the top left.
            content.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (state == PROGRESS_STATE_SUCCES && loading != null) {
            content.removeView(loading);
            loading = null;
        }
    }
}
