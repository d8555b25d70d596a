/*
 * Shows a banner ad in a PopupWindow anchored to the activity's root view and keeps it pinned to
 * the top or bottom edge. onBannerShown records the activity and notch height, then either shows
 * an existing popup or sets pendingShow. onBannerLoaded later builds the popup, but only while a
 * show is pending. After showing, a one-shot layout listener on the popup container waits for a
 * nonzero width, then registers this presenter on the decor view so width changes re-run
 * updatePopup; dismissal removes that registration. Vertical position comes from calculateYOffset,
 * from root height, insets, notch height and creative height; horizontal centring comes from
 * updatePopup.
 */
package com.fyber.fairbid;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fyber.fairbid.ads.CreativeSize;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.internal.InsetCompat;
import com.fyber.fairbid.internal.PopupWindowCompatLayoutType;
import com.fyber.fairbid.internal.Utils;

public class BannerPopupPresenter implements BannerViewListener, View.OnLayoutChangeListener, PopupWindow.OnDismissListener, BannerWrapper.OnSizeChangeListener {
    public final BannerView bannerView;
    public final BannerContainerParams params;
    public PopupWindow popupWindow;
    /**
     * Set when the banner is shown before a popup exists; onBannerLoaded consumes it and
     * onBannerClicked clears it.
     */
    public boolean pendingShow = false;
    public Activity activity;
    /**
     * Set by onSizeChange when the reported height is -1; calculateYOffset then uses the whole
     * root height instead of the creative height.
     */
    public boolean isFullHeightCreative = false;
    public int bottomInset = 0;
    public int topInset = 0;
    public int systemUiFlags = 0;
    /**
     * -1 means the device reports no notch, and 0 means a notch whose size could not be read. Code
     * that checks notchHeight >= 0 treats both 0 and a real height as "has notch" when choosing
     * the system UI flag source and turning off clipping.
     */
    public int notchHeight = 0;

    public BannerPopupPresenter(BannerView bannerView, BannerContainerParams params) {
        this.bannerView = bannerView;
        this.params = params;
    }

    @Override
    public void onBannerShown(BannerView view, Activity activity) {
        this.activity = activity;
        if (ConfigResolver.hasNotch(view.getContext())) {
            // getNotchSize() returns {width, height}
            int[] notchSize = {0, 0};
            // The size method is static, so it is invoked with the class object as receiver. Any
            // failure leaves {0, 0}, so a notched device then gets notchHeight 0 rather than -1.
            try {
                Class notchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                notchSize = (int[]) notchSizeUtil.getMethod("getNotchSize").invoke(notchSizeUtil);
            } catch (Throwable ignored) {
                // keep the zero size when the notch API is unavailable
            }
            notchHeight = notchSize[1];
        } else {
            notchHeight = -1;
        }
        // With no popup yet, the show is deferred until onBannerLoaded sees pendingShow.
        if (popupWindow != null) {
            boolean isLayoutInDisplayCutoutShortEdges =
                    InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow()) ||
                    ConfigResolver.hasNotch(activity);
            showPopup(view, isLayoutInDisplayCutoutShortEdges);
        } else {
            pendingShow = true;
        }
    }

    @Override
    public void onBannerClicked(BannerView view) {
        pendingShow = false;
        // Dismissing runs onDismiss if the layout listener has already registered it as the
        // dismiss listener.
        if (activity != null && !activity.isFinishing() && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the offset passed to showAsDropDown or update, which is measured from the bottom of
     * the root view, so negative values move the popup up. Example with bottom gravity on a phone,
     * no creative size, ad height 0 and density 3: the height falls back to 50dp, which is 150px.
     * With bottomInset 48 and notchHeight -1 (clamped to 0), the result is -150 - 48 + 0 = -198.
     */
    public final int calculateYOffset(BannerView view) {
        int rootHeight = getRootHeight();
        int rootWidth = getRootWidth();

        // Respects the notch height as long as it's on portrait
        int notchHeight = rootHeight > rootWidth ? Math.max(0, this.notchHeight) : 0;
        if (params.gravity != Gravity.BOTTOM) {
            return -getRootHeight() + topInset - notchHeight;
        }

        int height;
        if (isFullHeightCreative) {
            height = getRootHeight();
        } else {
            CreativeSize creativeSize = params.creativeSize;
            height = creativeSize == null ? view.getAdHeight() : creativeSize.getHeight();
            // A missing or non-positive size falls back to 90dp on tablets and 50dp otherwise.
            if (height <= 0) {
                height = Utils.dpToPx(activity, Utils.isTablet(activity) ? 90 : 50);
            }
        }
        return -height - bottomInset + notchHeight;
    }

    public final ViewGroup findContainer(BannerView view) {
        // Prefers the parent of the popup's content view, which is the popup's own container. It
        // falls back to the banner's root view and returns null when neither is a ViewGroup.
        if (popupWindow != null && popupWindow.getContentView() != null && popupWindow.getContentView().getParent() != null && popupWindow.getContentView().getParent() instanceof ViewGroup) {
            return (ViewGroup) popupWindow.getContentView().getParent();
        } else if (view.getRootView() instanceof ViewGroup) {
            return (ViewGroup) view.getRootView();
        }
        return null;
    }

    @Override
    public void onDismiss() {
        // Undoes the decor-view registration made by layoutChangeListener, so a dismissed popup no
        // longer repositions on layout changes.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v,
                               int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Only a change in width, such as a rotation, triggers repositioning. popupWindow is
        // non-null here because this listener is registered only after the popup has been shown.
        if (popupWindow.isShowing() && oldRight - oldLeft != right - left) {
            boolean isLayoutInDisplayCutoutShortEdges =
                    activity != null &&
                    InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow());

            // Insets are refreshed only in cutout short-edges mode; otherwise the values from the
            // last show are kept.
            if (isLayoutInDisplayCutoutShortEdges) {
                bottomInset = InsetCompat.getBottomInset(getRootView());
                topInset = InsetCompat.getTopInset(getRootView());
            }
            updatePopup(popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    @Override
    public void onSizeChange(int width, int height) {
        // A height of -1 marks a full-height creative for the next calculateYOffset.
        isFullHeightCreative = height == -1;

        // Reapplies the saved system UI flags and re-arms the one-shot layout listener, so the
        // next layout with a nonzero width resizes and repositions the popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.getContentView().setSystemUiVisibility(systemUiFlags);
            ViewGroup container = findContainer(bannerView);
            if (container != null) {
                container.setId(android.R.id.content);
                container.addOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    public final int getRootWidth() {
        // Falls back to the screen width from Utils when the activity, window or decor view is
        // missing.
        return activity != null &&
                activity.getWindow() != null &&
                activity.getWindow().getDecorView() != null &&
                activity.getWindow().getDecorView().getRootView() != null ?
                activity.getWindow().getDecorView().getRootView().getWidth() :
                Utils.getScreenWidth(activity);
    }

    @Override
    public void onBannerLoaded(BannerView view) {
        // Builds the popup only once per pending show. It skips destroyed banners and popups that
        // are already showing.
        if (!pendingShow || view.destroyed.get() || (popupWindow != null && popupWindow.isShowing())) {
            return;
        }

        // -2 is wrap-content for both width and height; the real size is applied later by
        // updatePopup.
        popupWindow = new PopupWindow(view, -2, -2);
        view.setOnSizeChangeListener(this);
        // Animation style 0 turns off the popup's enter and exit animation.
        popupWindow.setAnimationStyle(0);
        // With a notch the window's system UI visibility is copied; without one, the decor view's
        // system UI visibility is used.
        systemUiFlags = notchHeight >= 0 ? activity.getWindow().getAttributes().systemUiVisibility : activity.getWindow().getDecorView().getSystemUiVisibility();
        popupWindow.getContentView().setSystemUiVisibility(systemUiFlags);

        boolean isLayoutInDisplayCutoutShortEdges =
                InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow()) ||
                ConfigResolver.hasNotch(activity);

        int windowLayoutType;
        // Cutout or notch windows use a sub-panel type, and so do older releases; API 28 and later
        // without a cutout use an attached-dialog type.
        if (isLayoutInDisplayCutoutShortEdges) {
            bottomInset = InsetCompat.getBottomInset(getRootView());
            topInset = InsetCompat.getTopInset(getRootView());
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        } else {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        }

        PopupWindowCompatLayoutType.setWindowLayoutType(popupWindow, windowLayoutType);
        showPopup(view, isLayoutInDisplayCutoutShortEdges);
        // Cleared only after a successful show path, so a later load without a new onBannerShown
        // does nothing.
        pendingShow = false;
    }

    /**
     * Fires on each layout until the container has a positive width, then removes itself. It hooks
     * the presenter to decor-view layout changes and popup dismissal, and sizes the popup to the
     * container's measured size. showPopup and onSizeChange re-add it.
     */
    public final View.OnLayoutChangeListener layoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {


                    if (view.getWidth() > 0) {
                        view.removeOnLayoutChangeListener(this);
                        int width = view.getWidth();
                        int height = view.getHeight();
                        if (activity != null && activity.getWindow() != null
                                && activity.getWindow().getDecorView() != null) {
                            activity.getWindow().getDecorView().addOnLayoutChangeListener(BannerPopupPresenter.this);
                            popupWindow.setOnDismissListener(BannerPopupPresenter.this);
                            updatePopup(width, height);
                        }
                    }
                }
            };

    /**
     * The offset is computed before showing because showAsDropDown positions the popup only once.
     * Later moves go through updatePopup.
     */
    public final void showPopup(BannerView bannerView, boolean isLayoutInDisplayCutoutShortEdges) {
        int yOffset = calculateYOffset(bannerView);
        popupWindow.setTouchable(true);
        // Turning off clipping lets the popup extend into the cutout and inset area instead of
        // being pushed back inside the screen bounds.
        if (isLayoutInDisplayCutoutShortEdges) {
            popupWindow.setClippingEnabled(false);
        }
        popupWindow.showAsDropDown(getRootView(), 0, yOffset, Gravity.CENTER);
        ViewGroup container = findContainer(bannerView);
        if (container != null) {
            // Gives the popup container the content id before the layout listener is attached.
            container.setId(android.R.id.content);
            container.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    public final int getRootHeight() {
        return activity != null &&
                activity.getWindow() != null &&
                activity.getWindow().getDecorView() != null &&
                activity.getWindow().getDecorView().getRootView() != null ?
                activity.getWindow().getDecorView().getRootView().getHeight() :
                Utils.getScreenHeight(activity);
    }

    public final void updatePopup(int width, int height) {
        final int yOffset = calculateYOffset(bannerView);
        // Centres horizontally; for example, root width 1080 and popup width 960 give (1080 - 960)
        // / 2 = 60. A width of 0 or less gives offset 0.
        final int xOffset = width > 0 ? (getRootWidth() - width) / 2 : 0;
        if (activity != null && !activity.isFinishing() && popupWindow != null) {
            // Also true for a notched device whose size read returned 0.
            if (notchHeight >= 0) {
                // to make sure the ad on notches, does not go below the non-visible area, we
                // try to set the clipping as false
                popupWindow.setClippingEnabled(false);
            }
            popupWindow.update(getRootView(), xOffset, yOffset, width, height);
        }
    }

    public final View getRootView() {
        // Requires activity to be set, which happens in onBannerShown before any popup is shown or
        // updated.
        return activity.getWindow().getDecorView().getRootView();
    }
}
