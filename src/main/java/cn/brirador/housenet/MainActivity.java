/*
 * Shows the server's web app in a WebView at url/index.asp, where url is the ip:port passed in the
 * intent. The page calls back through the fjbao JavaScript bridge, either to store login names or
 * to share a base64 image through the WX SDK. Page file inputs open a camera-or-gallery dialog,
 * and the pending chooser callback is held in a field until onActivityResult or a cancel answers
 * it with a URI or null. The menu opens SettingActivity, whose result either logs out and exits or
 * reloads from a newly saved address; murl tracks the last in-app page for back handling.
 */
package cn.brirador.housenet;

import allen.frame.ActivityHelper;
import allen.frame.AllenBaseActivity;
import allen.frame.AllenManager;
import allen.frame.tools.Logger;
import allen.frame.tools.MsgUtils;
import allen.frame.tools.StatusBarUtil;
import allen.frame.tools.StringUtils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MainActivity extends AllenBaseActivity{
    private WebView web;
    private Toolbar bar;
    /**
     * url is the server base, ip:port; murl is the last page loaded inside the app, compared with
     * url/index.asp in onBackPressed.
     */
    private String url,murl;
    /**
     * WX SDK handle created in initBar and used by sendWx.
     */
    private IWXAPI api;

    /**
     * Thumbnail edge in pixels; sendWx scales to 150 by 150 without keeping the aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    @Override
    protected int getLayoutResID() {
        // On Android 6.0 and later the status bar gets dark icons and the primary-dark color
        // before the layout is returned.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this,R.color.colorPrimaryDark);
        }
        return R.layout.main_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_more; clicks arrive through menulistener, set on the toolbar in addEvent.
        getMenuInflater().inflate(R.menu.menu_more,menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case TYPE_REQUEST_PERMISSION:
                // Only the first result is checked because only CAMERA is requested; a denial
                // answers the waiting page chooser with null so it is not left pending.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    toCamera();
                }else {
                    new ReOnCancelListener().onCancel(null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(resultCode==RESULT_OK){
           // Request 10 is SettingActivity; its isfinish extra picks between loading logout.asp
           // and exiting, or rereading Ip and Port and reloading the index.
           if(requestCode==10){
               boolean isfinish=data.getBooleanExtra("isfinish",false);
               if(isfinish){
                   web.loadUrl(url+"/logout.asp");
                   AllenManager.getInstance().exitApp();
               }else {
                   url= actHelper.getSharedPreferences().getString("Ip","")+":"+actHelper.getSharedPreferences().getString("Port","");
                   // murl is reset to the index, so a back press now offers to exit.
                   murl=url+"/index.asp";
                   web.loadUrl(url+"/index.asp");
               }
           }else if(requestCode==TYPE_CAMERA){
               // The camera writes into fileUri and returns no URI, so the callback is told to use
               // the stored one.
               Logger.e("camera","ok");
               onActivityCallBack(true, null);
           }else if(requestCode==TYPE_GALLERY){
               // A gallery pick carries the chosen image URI in the result intent.
               if(data!=null){
                   Uri result=data.getData();
                   Logger.e("image","uri="+result);
                   if (null != result) {
                       onActivityCallBack(false, result);
                   }else {
                       Toast.makeText(MainActivity.this, "获取数据为空", Toast.LENGTH_LONG).show();
                   }
               }
           }
        }else if(resultCode==RESULT_CANCELED){
            // A cancelled camera or gallery still needs an answer; null tells the page no file was
            // chosen and frees the callbacks for the next picker.
            if(mUploadMessage!=null){
                mUploadMessage.onReceiveValue(null);
                mUploadMessage=null;
            }
            if(mUploadCallbackAboveL!=null){
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL=null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set to true in initBar and cleared here.
        Constants.isStart = false;
        if(web!=null){
            // Blanks the page and detaches the view before destroying it, then drops the
            // reference.
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web.clearHistory();
            ((ViewGroup) web.getParent()).removeView(web);
            web.destroy();
            web=null;
        }
        super.onDestroy();
    }

    @Override
    protected void initBar() {
        api= WXAPIFactory.createWXAPI(context, Constants.WX.APPId,false);
        Constants.isStart = true;
        // ip:port as joined by GuildActivity; every page URL here is built from it.
        url=getIntent().getStringExtra("url");
        bar=findViewById(R.id.toolbar);
        bar.setTitle("房介宝");
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        // Shows the loading state, which onPageFinished switches to success.
        actHelper.setLoadUi(ActivityHelper.PROGRESS_STATE_START,"");
        web=findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // File URLs can't read other file or network URLs, while general file access stays on
        // below.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages are always fetched from the server rather than the cache.
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void addEvent() {

        bar.setOnMenuItemClickListener(menulistener);
        web.setWebChromeClient(webChromeClient);
        web.setWebViewClient(webViewClient);
        // Exposed to page scripts under the name fjbao.
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void reginfo(String regist, String user) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("login","注册名："+regist+"  用户："+user);
                        actHelper.getSharedPreferences().edit().putString(Constants.LOGIN_Regist,regist).putString(Constants.LOGIN_User,user).commit();
                    }
                });
            }

            @JavascriptInterface
            public void webchartShare(int type,String base64){
                // Posts to the main looper so sendWx runs on the UI thread; type 1 shares to the
                // timeline, any other value to a chat.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("share","type："+type+"  base64："+base64);
                        sendWx(type,base64);
                    }
                });
            }
        }, "fjbao");
        Logger.e("web",url+"/index.asp");
        // murl starts at the index, so a back press offers to exit until another in-app page
        // loads.
        murl=url+"/index.asp";
        web.loadUrl(url+"/index.asp");
    }
    private Toolbar.OnMenuItemClickListener menulistener=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(item.getItemId()==R.id.more){
                // Opens settings with request code 10, handled in onActivityResult.
                startActivityForResult(new Intent(context,SettingActivity.class),10);
            }
            return true;
        }
    };
    private WebViewClient webViewClient=new WebViewClient(){

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Ends the loading state set in initUI each time a page finishes.
            actHelper.setLoadUi(ActivityHelper.PROGRESS_STATE_SUCCES,"");
            final String title=webView.getTitle();
            if(StringUtils.notEmpty(title)){
                Logger.e("title",title);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            if (s.contains("http://tel:")) {
                String strTel=s.replaceFirst("http://","");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strTel));
                startActivity(intent);
            }else if (s.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                startActivity(intent);
            }else if(!Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(s).getHost())){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
            }else {
                murl=s;
                webView.loadUrl(s);
            }
            return true;
        }
    };
    private WebChromeClient webChromeClient=new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView webView, int i) {
            Logger.e("web","进度:"+i);
        }

        // Both openFileChooser forms and onShowFileChooser store their callback and open the same
        // picker dialog.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            showOptions();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
            mUploadMessage = uploadMsg;
            showOptions();
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            showOptions();
            // Returning true means the callback is answered later, by onActivityCallBack or a
            // cancel.
            return true;
        }
    };
    @Override
    public void onBackPressed() {
        // Goes back in history unless the last in-app page is the index; there the user is asked
        // to exit, which loads logout.asp and then exits the app.
        if(web.canGoBack()&&!murl.equals(url+"/index.asp")){
            Logger.e("back","back>true");
        web.goBack();
        }else {
            MsgUtils.showMDMessage(context, "是否退出APP?", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    web.loadUrl(url+"/logout.asp");
                    AllenManager.getInstance().exitApp();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Logger.e("back","back>false");

        }
    }

    /**
     * Pending page chooser callbacks in single-URI and array forms; each is cleared to null once
     * answered, so it is used only once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request codes shared by startActivityForResult and onActivityResult; TYPE_REQUEST_PERMISSION
     * is used for the camera permission request.
     */
    public static final int TYPE_CAMERA=1;
    public static final int TYPE_GALLERY=2;
    public static final int TYPE_REQUEST_PERMISSION = 3;
    public static final int SELECT_PIC_BY_TACK_PHOTO = 100;

    public void showOptions() {
        // The camera choice asks for CAMERA permission when it is missing and resumes in
        // onRequestPermissionsResult; the gallery uses ACTION_PICK; dismissing the dialog answers
        // the chooser with null.
        MsgUtils.showMDMessage(context, "选择图片", "相机", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean isCan= ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED;
                if(!isCan){
                    ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.CAMERA}, TYPE_REQUEST_PERMISSION);
                }else {
                    toCamera();
                }

            }
        }, "相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, TYPE_GALLERY);
            }
        }, new ReOnCancelListener());
    }
    /**
     * Where the camera was told to save its photo; read back in onActivityCallBack.
     */
    private Uri fileUri;
    /**
     * 获取输出媒体文件的Uri
     */
    private static Uri getOutputMediaFileUri() {
        // From Android 7.0 the camera app needs a content URI from the FileProvider authority;
        // earlier versions take a file URI to the same FileManager image file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(APPAplication.getInstance().getApplicationContext(), "cn.brirador.housenet.provider", FileManager.getImgFile(APPAplication.getInstance().getApplicationContext()));
        } else {
            return Uri.fromFile(FileManager.getImgFile(APPAplication.getInstance().getApplicationContext()));
        }
    }
    public void toCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
        // Stored before launch because the camera result carries no URI.
        fileUri = getOutputMediaFileUri();
        Logger.e("MainActivity", "fileUri=" +fileUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, TYPE_CAMERA);
    }

    public void onActivityCallBack(boolean type,Uri results){// true: camera, false: photo
        // A camera result ignores the passed URI and uses fileUri instead.
        if (type)
            results = fileUri;
        // The array callback is checked first, and whichever callback receives the URI is cleared;
        // if neither is waiting, a toast reports that no data was received.
        if(null!=mUploadCallbackAboveL){
            Uri[] result = new Uri[]{results};
            mUploadCallbackAboveL.onReceiveValue(result);
            mUploadCallbackAboveL = null;
        }else if(null!=mUploadMessage){
            mUploadMessage.onReceiveValue(results);
            mUploadMessage = null;
        }
        else{
            Toast.makeText(context, "无法获取数据", Toast.LENGTH_LONG).show();
        }
    }
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Answers any waiting chooser with null so the page can open the picker again.
            if(mUploadMessage!=null){
                mUploadMessage.onReceiveValue(null);
                mUploadMessage=null;
            }
            if(mUploadCallbackAboveL!=null){
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL=null;
            }
        }
    }
    private void sendWx(int type,String base64){
        // Starts as the timeline scene; type 1 keeps it and any other type switches to a chat
        // session.
        int shareType=SendMessageToWX.Req.WXSceneTimeline;
        if(type==1){
            shareType=SendMessageToWX.Req.WXSceneTimeline;
        }else {
            shareType=SendMessageToWX.Req.WXSceneSession;
        }
        // A base64 string that doesn't decode ends the share with an error dialog.
        Bitmap bitmap = WXUtil.stringtoBitmap(base64);
        if(bitmap==null){
            MsgUtils.showMDMessage(context,"分享图片错误!");
            return;
        }
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled from the full image before the full image is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag img plus the current millisecond time gives each request its own transaction
        // string.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene =shareType;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond time; otherwise the time is appended, for example
        // img followed by the millis value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
