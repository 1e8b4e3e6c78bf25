/*
 * A single process-wide instance tracks the screens AllenBaseActivity registers in onCreate and
 * removes in onDestroy. It keeps the application context of the last registered screen for package
 * queries, so version answers need at least one screen to have been created.
 */
package allen.frame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens and answers questions about the installed app.
 */
public class AllenManager {
    private static final AllenManager manager = new AllenManager();
    private final List<Activity> activities = new ArrayList<>();
    private Context appContext;

    public static AllenManager getInstance() {
        return manager;
    }

    void addActivity(Activity activity) {
        appContext = activity.getApplicationContext();
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Flags 0 asks for the bare PackageInfo; the app's own package is always installed, so the
     * checked exception is rethrown unchecked.
     */
    private PackageInfo packageInfo() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    /** True only when version (dotted numbers) is later than the installed version name. */
    public boolean isNewVersion(String version) {
        String[] server = version.trim().split("\\.");
        String[] local = packageInfo().versionName.split("\\.");
        try {
            // Missing parts count as zeros, so 2.0 against 2.0.0 is equal and gives false, while
            // 1.10 against 1.9 compares 10 with 9 and gives true.
            for (int i = 0; i < Math.max(server.length, local.length); i++) {
                int s = i < server.length ? Integer.parseInt(server[i]) : 0;
                int l = i < local.length ? Integer.parseInt(local[i]) : 0;
                if (s != l) {
                    return s > l;
                }
            }
        } catch (NumberFormatException e) {
            // Any part that is not a whole number, such as 0-beta, ends the check with false.
            return false;
        }
        return false;
    }

    /** Finishes every open screen. */
    public void exitApp() {
        // Walks a copy, so removeActivity calls made while screens finish cannot change the list
        // being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
