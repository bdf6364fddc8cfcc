// Stand-in for the AutoScrollViewPager library, which is not served here: a ViewPager that turns
// to the next page on a timer and wraps to the first page after the last.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean autoScroll;
    // True while the timer is held because the view is off the window.
    private boolean paused;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first page turn comes after delayTimeInMills, later ones every interval.
     */
    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        paused = false;
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, delayTimeInMills);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Page changes take factor times as long as ViewPager's own animation.
     */
    public void setScrollDurationFactor(double factor) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new DurationScroller(getContext(), factor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll && paused) {
            paused = false;
            handler.postDelayed(turnPage, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoScroll) {
            paused = true;
            handler.removeCallbacks(turnPage);
        }
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {

        private final double factor;

        DurationScroller(Context context, double factor) {
            // The same easing ViewPager uses.
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
