/*
 * Drives MainActivity under Robolectric and checks what it does in response. Each test opens the
 * activity with site() as its "url" extra. It then calls the web view client, chrome client,
 * JavaScript bridge and activity results by hand, and checks the URLs loaded, the activities
 * started and the dialogs shown. openMain keeps the activity, its platform WebView and that view's
 * shadow in fields for the helpers. Preferences, the mock server and the dialog helpers come from
 * AppTestBase, so tests that need stored login or server values write them first.
 */
package cn.brirador.housenet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Native graphics makes the Bitmap creation and PNG compression in the share test run real
 * graphics code instead of Robolectric's legacy shadows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {
    private MainActivity screen;
    private WebView web;
    private ShadowWebView shadowWeb;

    @Before
    public void openMain() {
        // setup() runs create, start and resume, and the idle that follows runs the work posted
        // during startup, so the home page load has already been requested before any assertion.
        screen = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", site())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The layout holds a com.tencent.smtt.sdk.WebView, and getView() returns its inner view.
        // The cast holds only when that inner view is a system WebView, which is what shadowOf can
        // wrap.
        web = (WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.web)).getView();
        shadowWeb = shadowOf(web);
    }

    /**
     * Relies on a ProgressBar being the content root's last child while a page loads, until
     * onPageFinished removes it. Any other last child reads as not loading.
     */
    private boolean loading() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1) instanceof ProgressBar;
    }

    /**
     * Invokes every public method with the given name on the "fjbao" interface, so a name that
     * matches nothing calls nothing. It then idles and returns the next started Intent, consuming
     * it, or null when the call started none.
     */
    private Object js(String method, Object... args) throws Exception {
        Object bridge = shadowWeb.getJavascriptInterface("fjbao");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void loadsTheSiteWithLoadingUiAndOpensTelLinksInTheDialer() {
        assertEquals("房介宝", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        assertEquals(site() + "/index.asp", shadowWeb.getLastLoadedUrl());
        assertTrue(loading());
        shadowWeb.getWebViewClient().onPageFinished(web, site() + "/index.asp");
        assertTrue(!loading());

        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "tel:123");
        assertEquals(Uri.parse("tel:123"), shadowOf(screen).getNextStartedActivity().getData());
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://tel:456");
        assertEquals(Uri.parse("tel:456"), shadowOf(screen).getNextStartedActivity().getData());
        // A URL under site() loads in the web view and starts nothing. A URL on another host goes
        // to an outside activity while the view stays on house.asp.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, site() + "/house.asp");
        assertEquals(site() + "/house.asp", shadowWeb.getLastLoadedUrl());
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/a.html");
        assertEquals(Uri.parse("http://other.example/a.html"), shadowOf(screen).getNextStartedActivity().getData());
        assertEquals(site() + "/house.asp", shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackOffTheHomePageAndAsksToQuitOnIt() {
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, site() + "/house.asp");
        shadowWeb.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());

        // On index.asp, back never calls goBack even though canGoBack is still true. The count
        // stays at 1, the quit dialog shows instead, and confirming loads logout.asp before
        // finishing.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, site() + "/index.asp");
        screen.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals("是否退出APP?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(site() + "/logout.asp", shadowWeb.getLastLoadedUrl());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsResultReloadsOrLogsOutAndExits() {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.more, 0);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        saveServer();
        prefs.edit().putString("Ip", "http://localhost").commit();
        // RESULT_OK without "isfinish" only reloads the home page. With isfinish true, the
        // activity loads logout.asp on the same server and then finishes.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, new Intent());
        assertEquals("http://localhost:" + server.getPort() + "/index.asp", shadowWeb.getLastLoadedUrl());
        assertTrue(!screen.isFinishing());

        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("isfinish", true));
        assertEquals("http://localhost:" + server.getPort() + "/logout.asp", shadowWeb.getLastLoadedUrl());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bridgeStoresTheLoginAndSharesImagesToWeChat() throws Exception {
        js("reginfo", "r1", "u1");
        assertEquals("r1", prefs.getString(Constants.LOGIN_Regist, null));
        assertEquals("u1", prefs.getString(Constants.LOGIN_User, null));

        // Registering com.tencent.mm makes the package manager report WeChat as installed, and the
        // share Intent is addressed to that package.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG, Base64 encoded as a page would send it, gives the bridge an image it can
        // decode into the non-empty thumbnail checked below.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        Intent share = (Intent) js("webchartShare", 1, image);
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // Bridge scene 1 becomes request scene 1, while scene 2 becomes 0.
        assertEquals(1, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(share.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        assertEquals(0, ((Intent) js("webchartShare", 2, image)).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // Text that does not decode as an image starts no activity, so js returns null, and the
        // error dialog shows.
        assertNull(js("webchartShare", 1, "not an image"));
        assertEquals("分享图片错误!", dialogMessage());
    }

    private Uri[] chosen;

    private void choose() {
        // Uri.EMPTY is preset so that a later null proves the callback ran with null, not that it
        // never ran.
        chosen = new Uri[]{Uri.EMPTY};
        // FileChooserParams is null, so the activity must not need it. The call shows a dialog
        // whose positive button means camera and negative means gallery.
        shadowWeb.getWebChromeClient().onShowFileChooser(web, value -> chosen = value, null);
        assertEquals("选择图片", dialogMessage());
    }

    @Test
    public void cameraAsksForThePermissionThenHandsThePhotoUriOrNullWhenDenied() {
        choose();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(MainActivity.TYPE_REQUEST_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.brirador.housenet.provider", photo.getAuthority());
        // The result carries null data, yet the callback gets the photo Uri, so the activity hands
        // over the Uri it made before starting the camera.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen);

        choose();
        shadowOf(screen).clearNextStartedActivities();
        // The denial arrives without a button click. It starts no camera and hands null to the
        // callback.
        screen.onRequestPermissionsResult(MainActivity.TYPE_REQUEST_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(chosen);
    }

    @Test
    public void galleryHandsThePickedUriAndCancellingHandsNull() {
        choose();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen);

        choose();
        // Dialog.cancel posts its cancel message, so the looper must idle before the listener
        // hands null to the callback.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen);
    }
}
