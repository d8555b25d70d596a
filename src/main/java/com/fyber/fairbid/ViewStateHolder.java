package com.fyber.fairbid;

import android.view.View;

/**
 * Holds references to the views of an item and toggles between content and progress.
 *
 * @param <VM> The view-model to be bound to the UI
 */
public abstract class ViewStateHolder<VM extends AdStateObserver> {

    public final VM viewModel;

    public View contentView;
    public View progressView;
    public View titleView;
    public View subtitleView;
    public View iconView;

    public ViewStateHolder(VM viewModel) {
        this.viewModel = viewModel;
    }

    public void onRecycle() {}

    public abstract void initViews();

    public abstract void bind(VM viewModel);

    /**
     * contentView and progressView must be non-null before this is called. INVISIBLE rather than
     * GONE keeps the hidden view's space, so the layout size stays the same.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            contentView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
    }
}
