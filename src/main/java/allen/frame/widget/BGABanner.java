/*
 * A FrameLayout wrapping one ViewPager whose pages are ImageViews, built afresh on each setData
 * call, one per model. setData and setAdapter both call fill, so the Adapter fills every page
 * whichever of them is called first. A tap looks up the model by index in the current list and
 * passes it to the Delegate.
 */
package allen.frame.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of image pages over a ViewPager: one ImageView per model, filled by the Adapter,
 * taps reported to the Delegate.
 */
public class BGABanner extends FrameLayout {
    private final ViewPager pager;
    /**
     * views and models are kept index-aligned: setData rebuilds views from the new list, so
     * position i pairs views.get(i) with models.get(i).
     */
    private final List<ImageView> views = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private Adapter adapter;
    private Delegate delegate;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** tips are the pages' captions; this banner shows the images only. */
    public void setData(List<?> models, List<String> tips) {
        this.models = models;
        views.clear();
        for (int i = 0; i < models.size(); i++) {
            // position is copied into a final local so each listener keeps its own index.
            final int position = i;
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onBannerItemClick(BGABanner.this, v, BGABanner.this.models.get(position), position);
                    }
                }
            });
            views.add(view);
        }
        // A new PagerAdapter on every setData makes the pager drop the pages of the old list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The ImageView itself is the page key, which is why isViewFromObject compares by
                // identity.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill();
    }

    /**
     * Adapter is used raw, so model types are not checked here; a model that does not suit the
     * Adapter's M shows up only as a ClassCastException while filling.
     */
    @SuppressWarnings("unchecked")
    private void fill() {
        // Without an adapter nothing is filled; an empty list gives no pages and no calls.
        for (int i = 0; adapter != null && i < views.size(); i++) {
            adapter.fillBannerItem(this, views.get(i), models.get(i), i);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Adds rather than replaces, so each call registers one more listener.
        pager.addOnPageChangeListener(listener);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }
}
