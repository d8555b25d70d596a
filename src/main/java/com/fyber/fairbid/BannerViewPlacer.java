package com.fyber.fairbid;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.internal.InsetCompat;

import java.lang.ref.WeakReference;

/**
 * Places a banner into an activity's content view and places it again when the window width
 * changes.
 */
public class BannerViewPlacer implements BannerViewListener,
        View.OnLayoutChangeListener {

    public final BannerView bannerView;

    public final BannerContainerParams placement;

    public WeakReference<Activity> activityRef;

    public BannerViewPlacer(BannerView bannerView,
            BannerContainerParams placement) {
        this.bannerView = bannerView;
        this.placement = placement;
    }

    @Override
    public void onBannerLoaded(final BannerView bannerView) {
    }

    @Override
    public void onBannerShown(final BannerView bannerView, final Activity activity) {
        // A weak reference, so the placer does not keep a finished activity alive.
        activityRef = new WeakReference<>(activity);

        // Place the banner where the user wants, centered horizontally
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The vertical position comes from the params (bottom by default), and horizontal centring
        // is always added.
        layoutParams.gravity = this.placement.gravity | Gravity.CENTER_HORIZONTAL;

        // Add a top margin when the layout extends into a top display cutout, so the banner stays visible
        boolean safeInsetsOn = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow());
        // Registered on every show. The layout-change path removes it before showing again, so
        // only one registration remains.
        activity.getWindow().getDecorView().addOnLayoutChangeListener(this);
        // Requires gravity exactly TOP; a combined value such as TOP|LEFT gets no inset margin.
        if(safeInsetsOn && this.placement.gravity == Gravity.TOP) {
            layoutParams.setMargins(0, InsetCompat.getTopInset(
                    activity.getWindow().getDecorView().getRootView())
                    , 0, 0);
        }

        // addContentView lays the banner over the existing content using the frame params above.
        activity.addContentView(bannerView, layoutParams);
    }

    @Override
    public void onBannerClicked(BannerView bannerView) {

        // Verify if the view can be removed
        final ViewParent parent = bannerView.getParent();
        // A banner that is not attached is left alone, and the layout listener stays registered.
        if (parent != null) {
            final ViewManager vg = (ViewManager)parent;
            vg.removeView(bannerView);
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        /* Recreates the banner having in mind the SafeAreaInsets
        *  when the width of the layout changes.
        */
        if ((oldRight - oldLeft) != (right - left)) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }

            // Remove the banner from its parent before adding it again
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);

            // Re-entering onBannerShown registers the listener again and recomputes the top inset
            // for the new width.
            onBannerShown(bannerView, activityRef.get());
        }
    }
}
