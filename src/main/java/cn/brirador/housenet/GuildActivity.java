/*
 * Decides at startup where the app goes next, fetching data on worker threads and continuing on
 * the Handler. loadvition fetches version info into map and sends message 1, which may show an
 * update dialog. After that, it either loads adverts or, when no server Ip/Port is saved, opens
 * ServerSetActivity and resumes in onActivityResult. loadavert fills list and sends message 0,
 * which waits two seconds, opens AdMainActivity or MainActivity, and finishes this screen.
 */
package cn.brirador.housenet;

import allen.frame.AllenIMBaseActivity;
import allen.frame.AllenManager;
import allen.frame.entry.Type;
import allen.frame.tools.AppDialog;
import allen.frame.tools.DownLoadHelper;
import allen.frame.tools.FileIntent;
import allen.frame.tools.Logger;
import allen.frame.tools.MsgUtils;
import allen.frame.tools.StringUtils;
import allen.frame.tools.UpdateInterface;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class GuildActivity extends AllenIMBaseActivity {
    private AppDialog dialog;
    private SharedPreferences shared;
    /**
     * Server address read from preferences, joined as ip:port for MainActivity; date is the stored
     * advert date passed to getAdvert.
     */
    private String ip=null,port=null,date=null;
    /**
     * Both are written on worker threads and read in the Handler only after the message that
     * follows each write is sent.
     */
    private ArrayList<Type> list;
    private HashMap<String,String> map;
    /**
     * Called by AppDialog to download the update; the download's result code goes to the Handler
     * as what 2, where 0 means success.
     */
    UpdateInterface updateInterface = new UpdateInterface() {
        @Override
        public void downLoad(AppDialog dialog) {
            Message msg = new Message();
            msg.what = 2;
            // map is the version info from loadvition, so this needs case 1 to have run with a
            // non-null map holding a url entry.
            msg.obj = DownLoadHelper.getInstall().downLoadAppFile(dialog, "appfile", map.get("url"));
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 is ServerSetActivity; only an OK result rereads the newly saved address
        // and loads adverts, otherwise nothing continues.
        if(resultCode==RESULT_OK&&requestCode==1){
            ip = shared.getString("Ip", "");
            port = shared.getString("Port", "");
            loadavert();
        }
    }

    @Override
    protected void initBar() {
        Logger.init().setHttp(false).setDebug(false);
        // shared is assigned here and read in initUI, so initUI relies on this running first.
        shared = actHelper.getSharedPreferences();
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        dialog = new AppDialog(context);
        ip = shared.getString("Ip", "");
        port = shared.getString("Port", "");
        date=shared.getString(Constants.Advert_Date,"");
        // Clears any saved registration and user name so each launch starts without them;
        // MainActivity's reginfo bridge fills them again.
        actHelper.getSharedPreferences().edit().putString(Constants.LOGIN_Regist,"").putString(Constants.LOGIN_User,"").commit();
    }

    @Override
    protected void addEvent() {
        dialog.setUpdateInterface(updateInterface);
        // The version check goes first; its Handler case 1 triggers the advert load or the server
        // setup.
        loadvition();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The two-second delay keeps this screen visible before routing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null list is treated like an empty one and sends the user straight
                            // to MainActivity at ip:port.
                            int num=list==null?0:list.size();
                            if(num>0){
                                Intent intent=new Intent(context,AdMainActivity.class);
                                intent.putExtra("list",list);
                                startActivity(intent);
                            }else {
                                Intent intent=new Intent(context,MainActivity.class);
                                intent.putExtra("url",ip+":"+port);
                                startActivity(intent);
                            }
                            // Finishing removes this screen from the back stack, whichever target
                            // was opened.
                            finish();
                        }
                    }, 2000);
                    break;
                case 1:
                    // A null map skips the update check entirely; an empty one stops here with an
                    // error message and no further navigation.
                    if(map!=null){
                        if(map.isEmpty()){
                            MsgUtils.showMDMessage(context, "数据异常，请稍后再试!");
                            return;
                        }
                        boolean isNew = AllenManager.getInstance().isNewVersion(map.get("version"));
                        if (isNew) {
                            // Routing waits for the dialog's button, then follows the same address
                            // check as the no-update branch.
                            dialog.showNewVersion(map, "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                    // Both Ip and Port must be non-empty to load adverts;
                                    // otherwise ServerSetActivity opens after two seconds with
                                    // request code 1.
                                    if(!StringUtils.empty(ip)&&!StringUtils.empty(port)){
                                        loadavert();
                                    }else {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivityForResult(new Intent(context,ServerSetActivity.class),1);
                                            }
                                        },2000);
                                    }
                                }
                            });
                        }else {
                            if(!StringUtils.empty(ip)&&!StringUtils.empty(port)){
                                loadavert();
                            }else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivityForResult(new Intent(context,ServerSetActivity.class),1);
                                    }
                                },2000);
                            }
                        }
                    }else {
                        if(!StringUtils.empty(ip)&&!StringUtils.empty(port)){
                            loadavert();
                        }else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(new Intent(context,ServerSetActivity.class),1);
                                }
                            },2000);
                        }
                    }
                    break;
                case 2:
                    dialog.dismissDownDialog();
                    // The download result is unboxed as an Integer; 0 starts installation and any
                    // other value shows a failure message.
                    int error = (Integer) msg.obj;
                    if(error==0){
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){//判读版本是否在7.0以上
                            // From Android 7.0 a file URI can't be handed to the installer, so a
                            // content URI from the app's FileProvider authority is used.
                            Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "cn.brirador.housenet.provider", DownLoadHelper.getInstall().getFile());
                            FileIntent.installApk(context, uri);
                        }else {
                            FileIntent.installApk(context, DownLoadHelper.getInstall().getFile());
                        }
                    }else {
                        MsgUtils.showMDMessage(context, "下载失败,请稍后再试!");
                    }
                    break;
                case 10:
                    // Saves the string in msg.obj under Constants.Advert_Date; initUI reads it
                    // back on the next launch.
                    shared.edit().putString(Constants.Advert_Date,(String)msg.obj).commit();
                    break;
            }
        }
    };
    /**
     * Passes the Handler and saved date to getAdvert, giving that call a way to post to the
     * Handler; what 0 always follows, even when list is null.
     */
    private void loadavert() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                list= AppDataHelper.init().getAdvert(handler,date);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Runs the fetch off the main thread; what 1 is sent whether map comes back null, empty or
     * filled.
     */
    private void loadvition() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                map= AppDataHelper.init().getAppMation();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.guild_layout;
    }
}
