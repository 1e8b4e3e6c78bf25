/*
 * Keeps a static handle to the running application and starts X5 web engine setup as the process
 * starts, logging whether the engine's view layer loaded.
 */
package cn.brirador.housenet;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {

    public static APPAplication instance;

    public static APPAplication getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK call, so getInstance returns null until this onCreate has run
        // and this object afterwards.
        instance = this;

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override

            public void onViewInitFinished(boolean arg0) {

                // x5內核初始化完成的回调，为true表示x5内核加载成功

                Log.d("app", " onViewInitFinished is " + arg0);

            }



            @Override

            public void onCoreInitFinished() {


            }

        };

        //x5内核初始化接口

        QbSdk.initX5Environment(getApplicationContext(), cb);

    }
}
