/*
 * Base for every screen: onCreate builds the shared helpers, registers the screen with
 * AllenManager, sets the layout and then calls the four abstract hooks in a fixed order, and
 * onDestroy undoes the registration. Subclasses also get a lazily made, non-cancelable
 * ProgressDialog that is reused across calls.
 */
package allen.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen: sets the layout from getLayoutResID(), then calls initBar(), initUI() and
 * addEvent(). Every open screen is known to AllenManager.
 */
public abstract class AllenBaseActivity extends AppCompatActivity {
    protected Context context;
    protected ActivityHelper actHelper;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        actHelper = new ActivityHelper(this);
        AllenManager.getInstance().addActivity(this);
        setContentView(getLayoutResID());
        // initBar runs after setContentView so findViewById inside it sees the layout, and
        // addEvent comes last so listeners can use views that initUI found.
        initBar();
        initUI(savedInstanceState);
        addEvent();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing on a window that is
        // going away.
        dismissProgressDialog();
        AllenManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutResID();

    protected abstract void initBar();

    protected abstract void initUI(@Nullable Bundle savedInstanceState);

    protected abstract void addEvent();

    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
