/*
 * Shows the settings menu and handles each entry. Three fixed entries are listed first: server
 * config, update check and exit. Extra entries fetched from the server are then inserted after the
 * first one. Background threads fill configs and map and signal the handler. Message 2 merges the
 * entries, message 0 runs the version check, and message 1 handles a finished download. Accepted
 * server changes and the exit choice are passed to the caller through setResult.
 */
package cn.brirador.housenet;

import allen.frame.AllenBaseActivity;
import allen.frame.AllenManager;
import allen.frame.entry.Type;
import allen.frame.tools.AppDialog;
import allen.frame.tools.DownLoadHelper;
import allen.frame.tools.FileIntent;
import allen.frame.tools.MsgUtils;
import allen.frame.tools.StatusBarUtil;
import allen.frame.tools.StringUtils;
import allen.frame.tools.UpdateInterface;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends AllenBaseActivity {

    @Override
    protected int getLayoutResID() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
        }
        return R.layout.setting_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful return from ServerSetActivity (request code 1) counts. This screen
        // then also returns RESULT_OK and closes, passing the server change up one level.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    private Toolbar bar;

    @Override
    protected void initBar() {
        bar = findViewById(R.id.toolbar);
        bar.setTitle("返回");
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private RecyclerView rv;
    private ConfigAdapter adapter;
    /**
     * list backs the adapter: the three fixed entries plus any server entries. configs holds only
     * the server entries until message 2 merges them.
     */
    private List<Type> list;
    private List<Type> configs;

    private AppDialog dialog;
    private AppCompatImageView logoai;
    private AppCompatTextView bqat;
    private AppCompatTextView infoat;

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        dialog = new AppDialog(context);
        adapter = new ConfigAdapter();
        rv = findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);

        logoai = findViewById(R.id.logo);
        bqat = findViewById(R.id.bq);
        infoat = findViewById(R.id.app_info);
        infoat.setText("示例应用v" + AllenManager.getInstance().getVersionCode());
        bqat.setText("示例科技有限公司\nCopyright @2004-2019 Exampleapp.\nAll Rights Reserved");
        loadFirst();
    }

    @Override
    protected void addEvent() {
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnItemClickListener(listener);
        dialog.setUpdateInterface(updateInterface);
    }

    /**
     * AppDialog calls this to start a download. It fetches the "url" from the map loaded by the
     * last update check, then sends the download's int status to the handler as message 1.
     */
    UpdateInterface updateInterface = new UpdateInterface() {
        @Override
        public void downLoad(AppDialog dialog) {
            Message message = new Message();
            message.what = 1;
            message.obj = DownLoadHelper.getInstall().downLoadAppFile(dialog, "appfile", map.get("url"));
            handler.sendMessage(message);
        }
    };

    private ConfigAdapter.OnItemClickListener listener = new ConfigAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Type type) {
            // The icon is checked before the type field, so a server entry using one of these
            // three icons is handled as the matching fixed entry.
            if (type.getResId() == R.drawable.ic_action_configset) {
                startActivityForResult(new Intent(context, ServerSetActivity.class), 1);
            } else if (type.getResId() == R.drawable.ic_action_update) {
                loadvition();
            } else if (type.getResId() == R.drawable.ic_action_exit) {
                MsgUtils.showMDMessage(context, "是否退出系统?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The "isfinish" extra lets the caller tell an exit request apart from a
                        // server change, since both return RESULT_OK.
                        setResult(RESULT_OK, getIntent().putExtra("isfinish", true));
                        finish();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else if (type.getType().equals("1")) {
                String ls = actHelper.getSharedPreferences().getString(Constants.LOGIN_Regist, "");
                // Type "1" entries need a stored login value. Without one the user gets a prompt
                // and nothing opens.
                if (StringUtils.empty(ls)) {
                    MsgUtils.showMDMessage(context, "请先登录！");
                    return;
                }
                // The URL is built from the entry's pname plus the login values. For example,
                // pname "page" with login R and user U gives "page?r=R&u=U".
                startActivity(new Intent(context, AdvertActivity.class)
                        .putExtra("url", type.getPname() + "?r=" + ls + "&u" + "=" + actHelper.getSharedPreferences().getString(Constants.LOGIN_User, ""))
                        .putExtra("title", type.getName()));
            } else if (type.getType().equals("0")) {
                // Type "0" entries open pname as it is, with no login needed. Entries of any other
                // type do nothing.
                startActivity(new Intent(context, AdvertActivity.class).putExtra("url", type.getPname()).putExtra("title", type.getName()));
            }
        }
    };

    private void loadFirst() {
        list = new ArrayList<>();
        list.add(new Type("", "服务器配置", R.drawable.ic_action_configset));
        list.add(new Type("", "检测新版本", R.drawable.ic_action_update));
        list.add(new Type("", "退出系统", R.drawable.ic_action_exit));
        adapter.setData(list);
        // Fixed entries show at once. The server list arrives later and is spliced in by message
        // 2.
        getSetting();
    }

    private void getSetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                configs = AppDataHelper.init().getSetting();
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Result of the last update check. null means the call failed, an empty map means bad data,
     * and otherwise it holds at least "version" and "url".
     */
    private HashMap<String, String> map;

    private void loadvition() {
        showProgressDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                map = AppDataHelper.init().getAppMation();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Three outcomes: null map means a network error, an empty map means a data error,
                // and otherwise the "version" value decides whether the new-version dialog opens.
                case 0:
                    dismissProgressDialog();
                    if (map != null) {
                        if (map.isEmpty())
                            MsgUtils.showMDMessage(context, "数据异常，请稍后再试!");
                        else {
                            if (AllenManager.getInstance().isNewVersion(map.get("version"))) {
                                dialog.showNewVersion(map, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else
                                MsgUtils.showMDMessage(context, "已经是最新版本!");
                        }
                    } else
                        MsgUtils.showMDMessage(context, "网络连接异常,请稍后再试!");
                    break;
                case 1:
                    dialog.dismissDownDialog();
                    // A status of 0 means the download succeeded. Any other value shows the
                    // failure message.
                    if ((int) msg.obj == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            FileIntent.installApk(context, FileProvider.getUriForFile(context.getApplicationContext(), "cn.brirador.housenet.provider", DownLoadHelper.getInstall().getFile()));
                        else
                            FileIntent.installApk(context, DownLoadHelper.getInstall().getFile());
                    } else
                        MsgUtils.showMDMessage(context, "下载失败,请稍后再试!");
                    break;
                case 2:
                    // A null result from the server is treated as zero entries, so the menu keeps
                    // only its fixed items.
                    int size = configs == null ? 0 : configs.size();
                    if (size > 0) {
                        // Inserting at index 1 places server entries after server config. For
                        // example, [config, update, exit] plus [A, B] gives [config, A, B, update,
                        // exit].
                        list.addAll(1, configs);
                        adapter.setData(list);
                    }
                    break;
            }
        }
    };
}
