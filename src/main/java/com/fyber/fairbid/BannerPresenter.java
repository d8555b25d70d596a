/*
 * Binds a banner ad view model to a reusable row view. It observes the model, and on each change
 * it moves the model's real banner view into the row's placeholder and sets the two buttons so
 * that only one of them is usable. initViews registers the observer and click handlers, and
 * onRecycle removes the observer and clears the placeholder, so the two calls must be paired for
 * each row. bind does nothing while titleView is null.
 */
package com.fyber.fairbid;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fyber.fairbid.sdk.R;

import java.util.Observable;
import java.util.Observer;

public class BannerPresenter extends ViewStateHolder<BannerAd> {
    public ViewGroup bannerPlaceholder;
    /**
     * Kept in a field so that onRecycle passes this exact instance to deleteObserver; a new lambda
     * would not match the registered observer.
     */
    public final Observer observer = (observable, o) -> BannerPresenter.this.onChanged(observable, o);
    
    private void onChanged(Observable observable, Object o) {
        // The cast holds only because this observer is registered solely on viewModel in
        // initViews, which is a BannerAd.
        bind((BannerAd) observable);
    }

    public BannerPresenter(BannerAd viewModel) {
        super(viewModel);
    }

    @Override
    public void bind(BannerAd bannerAd) {
        if(titleView == null) {
            return;
        }

        // Looked up again on every bind because the row view may have changed since the last bind;
        // onRecycle nulls it.
        bannerPlaceholder = titleView.findViewById(R.id.banner_placeholder);
        setLoading(bannerAd.loading);
        if (bannerAd.bannerWrapper != null) {
            if (bannerPlaceholder != null) {
                // Emptied before adding so the placeholder holds at most the one current banner
                // view.
                bannerPlaceholder.removeAllViews();

                View bannerView = bannerAd.bannerWrapper.getRealBannerView();
                // An Android view can have only one parent, so addView would throw
                // IllegalStateException if the banner were still attached elsewhere, for example
                // to an earlier row.
                ViewParent parent = bannerView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(bannerView);
                }

                bannerPlaceholder.addView(bannerView);
            }
            updateButtonStates(true);
        } else {
            updateButtonStates(false);
        }
    }

    /**
     * true enables iconView (destroy) and disables subtitleView (load); false swaps them. Only
     * iconView is null-checked, and subtitleView is used under the same check.
     */
    public final void updateButtonStates(boolean bannerVisible) {
        if (iconView != null) {
            if (bannerVisible) {
                iconView.setBackgroundResource(R.drawable.fb_ts_button_background_default);
                subtitleView.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);

                subtitleView.setEnabled(false);
                iconView.setEnabled(true);
            } else {
                iconView.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
                subtitleView.setBackgroundResource(R.drawable.fb_ts_button_background_default);

                subtitleView.setEnabled(true);
                iconView.setEnabled(false);
            }
        }
    }

    @Override
    public void onRecycle() {
        if (bannerPlaceholder != null) {
            bannerPlaceholder.removeAllViews();
        }

        bannerPlaceholder = null;
        viewModel.deleteObserver(observer);
    }

    @Override
    public void initViews() {
        viewModel.addObserver(observer);

        // subtitleView triggers a load and iconView triggers a destroy, matching which button
        // updateButtonStates enables.
        subtitleView.setOnClickListener(BannerPresenter.this::onPrimaryClicked);
        iconView.setOnClickListener(BannerPresenter.this::onSecondaryClicked);
    }

    private void onPrimaryClicked(View v) {
        if (bannerPlaceholder != null) {
            // The old banner is removed first, so the placeholder stays empty until the model
            // notifies and bind attaches the new view.
            bannerPlaceholder.removeAllViews();
        }

        viewModel.load();
    }

    private void onSecondaryClicked(View v) {
        if (bannerPlaceholder != null) {
            bannerPlaceholder.removeAllViews();
        }

        viewModel.destroy();
    }
}
