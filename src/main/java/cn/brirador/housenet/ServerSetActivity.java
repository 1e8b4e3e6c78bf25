/*
 * Lets the user edit the server address and port, test them against the server, and store them
 * only if the test succeeds. initUI fills the two fields from shared preferences. The save button
 * runs checkIsOk and then setServer, which makes the test call on a background thread and passes
 * the outcome to the handler. On success the handler saves the values and finishes with RESULT_OK,
 * which SettingActivity acts on. On failure the activity stays open and the stored values are
 * unchanged.
 */
package cn.brirador.housenet;

import allen.frame.AllenBaseActivity;
import allen.frame.tools.MsgUtils;
import allen.frame.tools.StatusBarUtil;
import allen.frame.tools.StringUtils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ServerSetActivity extends AllenBaseActivity {

    @Override
    protected int getLayoutResID() {
        // On API 23 and later this asks for dark status-bar icons. setSystemUiVisibility replaces
        // the whole flag set, so only the light-status-bar flag stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
        }
        return R.layout.server_layout;
    }

    private Toolbar bar;

    @Override
    protected void initBar() {
        bar = findViewById(R.id.toolbar);
        bar.setTitle("返回");
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        ipae = findViewById(R.id.server_ip);
        ip = actHelper.getSharedPreferences().getString("Ip", "http://");
        port = actHelper.getSharedPreferences().getString("Port", "");
        ipae.setText(StringUtils.empty(ip) ? "http://" : ip);
        // Puts the cursor after the trimmed text. Stored values were trimmed by checkIsOk, so this
        // is the end of the field.
        ipae.setSelection(ipae.getText().toString().trim().length());
        portae = findViewById(R.id.server_port);
        portae.setText(port);
        portae.setSelection(portae.getText().toString().trim().length());
    }

    @Override
    protected void addEvent() {
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar arrow discards edits without asking. Only the "no"
                // button asks first.
                finish();
            }
        });

        findViewById(R.id.save).setOnClickListener(clickListener);
        findViewById(R.id.no).setOnClickListener(clickListener);
    }

    private AppCompatEditText ipae;
    private String ip;
    private AppCompatEditText portae;
    private String port;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            switch (v.getId()) {
                case R.id.save:
                    // checkIsOk must run first because it copies the trimmed field text into ip
                    // and port, which setServer and the handler read.
                    if (checkIsOk()) setServer();
                    break;
                case R.id.no:
                    // Asks before discarding unsaved edits. Only "确定" closes the screen; "取消" just
                    // dismisses the dialog.
                    MsgUtils.showMDMessage(context, "你还未保存配置，是否退出？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    break;
            }
            v.setEnabled(true);

        }
    };

    private boolean checkIsOk() {
        ip = ipae.getText().toString().trim();
        port = portae.getText().toString().trim();
        if (StringUtils.empty(ip)) {
            MsgUtils.showMDMessage(context, "请输入服务器IP！");
            return false;
        }
        if (StringUtils.empty(port)) {
            MsgUtils.showMDMessage(context, "请输入服务器端口！");
            return false;
        }
        return true;
    }

    private void setServer() {
        showProgressDialog("正在连接配置服务器...");
        // The server call runs off the UI thread. Its result comes back to the handler as message
        // 0 or -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the exact reply "ok" counts as success. null2Empty turns a null reply into
                // the empty string, so it goes to the failure branch.
                if (StringUtils.null2Empty(AppDataHelper.init().getNewServerResult(ip, port)).equals("ok"))
                    handler.sendEmptyMessage(0);
                else handler.sendEmptyMessage(-1);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    // Values are written only after the server accepted them. commit writes
                    // synchronously before the screen closes.
                    actHelper.getSharedPreferences().edit().putString("Ip", ip).putString("Port", port).commit();
                    // RESULT_OK tells SettingActivity, which started this screen with request code
                    // 1, to pass the result on and close too.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                case -1:
                    dismissProgressDialog();
                    MsgUtils.showMDMessage(context, "配置服务器连接失败!");
                    break;
            }
        }
    };
}
