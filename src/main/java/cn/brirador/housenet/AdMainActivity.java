/*
 * Shows a splash banner of advert images passed in the "list" extra, then opens MainActivity with
 * the saved ip:port address. initBar reads preferences and the extra, initUI reads the address and
 * calls loadavert, which builds the banner data on a worker thread and posts message 0. The
 * handler then fills the banner on the main thread and schedules startrun five seconds later.
 * Skipping, scrolling past the first page or tapping an advert clears isRunning and removes
 * startrun, so the automatic launch never fires after user action.
 */
package cn.brirador.housenet;

import allen.frame.AllenIMBaseActivity;
import allen.frame.entry.Type;
import allen.frame.tools.Logger;
import allen.frame.widget.BGABanner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AdMainActivity extends AllenIMBaseActivity {
    private BGABanner banner;
    private TextView skip;
    private String ip;
    private String port;
    /**
     * Advert entries from the intent; getName holds the image URL and getRemark the link opened on
     * tap. It must be non-null, since loadavert reads its size.
     */
    private ArrayList<Type> list;
    /**
     * One empty caption per advert, kept the same length and order as models so banner positions
     * match list indexes.
     */
    private List<String> tips;
    private List<String> models;
    /**
     * Guard checked by startrun; any user action sets it false so a pending launch does nothing.
     */
    private boolean isRunning = true;
    private SharedPreferences shared;
    @Override
    protected int getLayoutResID() {
        return R.layout.ad_layout;
    }

    @Override
    protected void initBar() {
        Logger.init().setHttp(true).setDebug(true);
        // initUI reads ip and port through shared, so this setup must run before initUI.
        shared=actHelper.getSharedPreferences();
        list=(ArrayList<Type>)getIntent().getSerializableExtra("list");
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        banner=findViewById(R.id.guild);
        skip=findViewById(R.id.tv_guide_skip);
        ip=shared.getString(Constants.IP,"");
        port=shared.getString(Constants.PORT,"");
        loadavert();
    }

    @Override
    protected void addEvent() {
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRunning=false;
                // Without this, the queued startrun would open MainActivity a second time after
                // the skip.
                handler.removeCallbacks(startrun);
                Intent intent=new Intent(context,MainActivity.class);
                // Address has no scheme; empty preferences give just ":".
                intent.putExtra("url",ip+":"+port);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Builds models and tips off the main thread and hands back through message 0. Example: three
     * adverts give models of three image URLs and tips ["", "", ""].
     */
    private void loadavert(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                tips=new ArrayList<>();
                models=new ArrayList<>();
                for (int i=0;i<list.size();i++){
                    tips.add("");
                    models.add(list.get(i).getName());
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
    private Runnable startrun=new Runnable() {
        @Override
        public void run() {
            if(isRunning){
                Intent intent=new Intent(context,MainActivity.class);
                intent.putExtra("url",ip+":"+port);
                startActivity(intent);
                finish();
            }
        }
    };
    /**
     * Created as a field on the main thread, so handleMessage runs on the main thread and may
     * touch the banner.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The five second countdown starts only once banner data is ready, not when
                    // the activity opens.
                    handler.postDelayed(startrun,5000);
                    banner.setData(models,tips);
                    banner.setAdapter(new BGABanner.Adapter<ImageView, String>(){

                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                            Logger.e("run",position+"");
                            Glide.with(context).load(model).placeholder(0).error(0).fitCenter().into(itemView);
                        }
                    });
                    banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            Logger.e("onPageScrolled",position+"");
                            // A position above 0 means the user has moved off the first page,
                            // which cancels the automatic launch; staying on page 0 keeps it.
                            if (position>0){
                                isRunning=false;
                                handler.removeCallbacks(startrun);
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    banner.setDelegate(new BGABanner.Delegate() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                            // Cancels the automatic launch and opens AdvertActivity without
                            // finishing, so going back returns here; position indexes list in the
                            // same order as models.
                            isRunning=false;
                            handler.removeCallbacks(startrun);
                            startActivity(new Intent(context,AdvertActivity.class)
                                .putExtra("url",list.get(position).getRemark()));

                        }
                    });
                    break;
            }
        }
    };
}
