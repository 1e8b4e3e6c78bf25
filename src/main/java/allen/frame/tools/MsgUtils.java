/*
 * Three overloads funnel into one builder of a titled AlertDialog, passing null for whatever the
 * shorter forms leave out.
 */
package allen.frame.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** Message dialogs. */
public class MsgUtils {
    public static void showMDMessage(Context context, String msg) {
        // With no cancel text the negative button is not shown, so this gives a single 确定 button
        // that only closes the dialog.
        showMDMessage(context, msg, "确定", null, null, null, null);
    }

    public static void showMDMessage(Context context, String msg, String ok, DialogInterface.OnClickListener okListener,
                                     String cancel, DialogInterface.OnClickListener cancelListener) {
        showMDMessage(context, msg, ok, okListener, cancel, cancelListener, null);
    }

    public static void showMDMessage(Context context, String msg, String ok, DialogInterface.OnClickListener okListener,
                                     String cancel, DialogInterface.OnClickListener cancelListener,
                                     DialogInterface.OnCancelListener onCancel) {
        // A null button listener still closes the dialog on click, and a null onCancel means a
        // back press simply closes it.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .setOnCancelListener(onCancel)
                .show();
    }
}
