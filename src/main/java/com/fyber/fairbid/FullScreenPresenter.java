/*
 * Presents a FullScreenAd: a tap on the subtitle view starts a load, a tap on the icon view waits
 * for the ad to close, and each change the model notifies is bound back to the views. The observer
 * is registered in initViews and removed in onRecycle.
 */
package com.fyber.fairbid;

import android.view.View;

import com.fyber.fairbid.sdk.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Binds the loading state and button state of the observed model to the views.
 */
public class FullScreenPresenter extends ViewStateHolder<FullScreenAd> {
    /**
     * Created once per presenter, so the same instance is both added and deleted.
     */
    public final Observer dataObserver = this::onDataChanged;

    public FullScreenPresenter(FullScreenAd viewModel) {
        super(viewModel);
    }

    @Override
    public void bind(FullScreenAd data) {
        setLoading(data.isLoading);

        // Both branches set background and enabled state together, so a reused view never keeps
        // the other state's look.
        if (data.buttonEnabled) {
            iconView.setBackgroundResource(R.drawable.fb_ts_button_background_default);
            iconView.setEnabled(true);
        } else {
            iconView.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            iconView.setEnabled(false);
        }
    }

    @Override
    public void initViews() {
        // Must be paired with onRecycle, which removes the same observer instance.
        viewModel.addObserver(dataObserver);
        subtitleView.setOnClickListener(this::onActionClick);
        iconView.setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onRecycle() {
        viewModel.deleteObserver(dataObserver);
    }

    private void onCloseClick(View view) {
        viewModel.listenForClose();
    }

    private void onActionClick(View view) {
        viewModel.load();
    }

    private void onDataChanged(Observable observable, Object data) {
        // Skips binding while the views are not yet set up.
        if (titleView != null) {
            bind((FullScreenAd) observable);
        }
    }
}
