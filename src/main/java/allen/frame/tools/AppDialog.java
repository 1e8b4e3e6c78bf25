/*
 * Drives the in-app update. showNewVersion asks the user; the update button opens a horizontal
 * ProgressDialog and runs UpdateInterface.downLoad on a new thread, passing this object. That code
 * reports through setProgress and closes the dialog with dismissDownDialog. setUpdateInterface
 * must be called before the user can choose update.
 */
package allen.frame.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;

/** The new-version dialog and the download progress dialog. */
public class AppDialog {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UpdateInterface updateInterface;
    private ProgressDialog downDialog;

    public AppDialog(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setUpdateInterface(UpdateInterface updateInterface) {
        this.updateInterface = updateInterface;
    }

    /** Shows map's "info"; update starts the download, cancel (or dismissing) calls cancelListener. */
    public void showNewVersion(HashMap<String, String> map, String cancel, final DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(map.get("info"))
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closed before downLoad so the progress dialog is the only one left
                        // showing.
                        dialog.dismiss();
                        downLoad();
                    }
                })
                .setNegativeButton(cancel, cancelListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back press or outside tap is reported as the negative button, so the
                        // caller handles every refusal in one listener.
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .show();
    }

    private void downLoad() {
        downDialog = new ProgressDialog(context);
        downDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downDialog.setMessage("正在下载...");
        downDialog.setCancelable(false);
        downDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so the implementation may block here for the whole
                // download.
                updateInterface.downLoad(AppDialog.this);
            }
        }).start();
    }

    /** Safe to call from any thread. */
    public void setProgress(final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The check skips posts that arrive after dismissDownDialog has cleared the
                // dialog.
                if (downDialog != null) {
                    downDialog.setProgress(percent);
                }
            }
        });
    }

    public void dismissDownDialog() {
        // Unlike setProgress this acts at once on the calling thread; clearing downDialog lets a
        // later download build a fresh dialog.
        if (downDialog != null) {
            downDialog.dismiss();
            downDialog = null;
        }
    }
}
