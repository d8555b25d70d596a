/*
 * Supplies the rows of a placement list, using one layout for banner placements and another for
 * full-screen ones. getValueAt turns each AdStateObserver into a presenter, creating it on first
 * use and keeping it in holders keyed by placement metadata. bindView receives that presenter to
 * fill the row. When showActions is on, bindView also attaches the presenter to the row's action
 * views, first detaching any presenter the reused row held. destroyBanners later tears down every
 * banner presenter's view model.
 */
package com.fyber.fairbid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlacementListAdapter extends InflatingAdapter {
    public List<AdStateObserver> placements = Collections.emptyList();
    /**
     * Must be replaced with a modifiable map before rows are requested, since getValueAt puts into
     * it and the default empty map rejects put.
     */
    public Map<PlacementsInfo.PlacementMetadata, ViewStateHolder<? extends AdStateObserver>> holders = Collections.emptyMap();
    /**
     * Controls whether the action area is shown and presenters are attached to rows.
     */
    public boolean showActions = false;

    public PlacementListAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    public void bindView(View view, Object value) {
        // The value comes from getValueAt, so it is always a presenter stored in holders.
        ViewStateHolder holder = (ViewStateHolder) value;
        PlacementsInfo.PlacementMetadata placement = holder.viewModel.adRequest;

        ImageView iconView = (ImageView) view.findViewById(R.id.placement_icon);
        TextView typeView = (TextView) view.findViewById(R.id.placement_type);
        // An ad type not listed leaves the icon and type text from the row's previous use.
        switch (placement.adType) {
            case INTERSTITIAL:
                iconView.setImageResource(R.drawable.fb_ic_interstitial);
                typeView.setText(R.string.fb_ts_network_placement_type_interstitial);
                break;
            case REWARDED:
                iconView.setImageResource(R.drawable.fb_ic_rewarded);
                typeView.setText(R.string.fb_ts_network_placement_type_rewarded);
                break;
            case BANNER:
                iconView.setImageResource(R.drawable.fb_ic_banner);
                typeView.setText(R.string.fb_ts_network_placement_type_banner);
                break;
        }

        TextView nameView = (TextView) view.findViewById(R.id.placement_name);
        nameView.setText(placement.placementId);

        if (showActions) {
            View actions = view.findViewById(R.id.placement_actions);
            actions.setVisibility(View.VISIBLE);

            int tagId = R.id.fb_ts_traditional_placement_holder_key;
            // A reused row may still be tagged with another placement's presenter; that one is
            // recycled and cut off from its views so it no longer updates this row.
            ViewStateHolder oldHolder = (ViewStateHolder) view.getTag(tagId);
            if (oldHolder != null && oldHolder != holder) {
                // Detach the holder that was previously bound to this row
                oldHolder.onRecycle();

                oldHolder.titleView = null;
                oldHolder.subtitleView = null;
                oldHolder.iconView = null;
                oldHolder.contentView = null;
                oldHolder.progressView = null;
            }

            // The whole row is stored as titleView, the request button as subtitleView and the
            // show button as iconView.
            holder.titleView = view;
            holder.subtitleView = view.findViewById(R.id.request);
            holder.iconView = view.findViewById(R.id.show);
            holder.contentView = view.findViewById(R.id.request_label);
            holder.progressView = view.findViewById(R.id.request_progress);

            // Remember which holder is bound to this row
            view.setTag(tagId, holder);

            // Called only after every view field above is set.
            holder.initViews();

            // When the placement is not testing-ready, both buttons are disabled and given the
            // disabled background; otherwise both are re-enabled, which a reused row needs.
            if (!holder.viewModel.adRequest.testingReady) {
                holder.subtitleView.setEnabled(false);
                holder.subtitleView.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);

                holder.iconView.setEnabled(false);
                holder.iconView.setBackgroundResource(R.drawable.fb_ts_button_background_disabled);
            } else {
                holder.subtitleView.setEnabled(true);
                holder.subtitleView.setBackgroundResource(R.drawable.fb_ts_button_background_default);

                holder.iconView.setEnabled(true);
                holder.iconView.setBackgroundResource(R.drawable.fb_ts_button_background_default);
            }

            // Binding comes last, once views and button states are in place.
            holder.bind(holder.viewModel);
        } else {
            // The presenter is not attached in this branch, so the row's tag and the presenter's
            // views stay as they were.
            View actions = view.findViewById(R.id.placement_actions);
            actions.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return placements.size();
    }

    /**
     * Returns 1 for banners and 0 otherwise. createView switches on these same two values.
     */
    @Override
    public int getItemViewType(int position) {
        AdStateObserver placement = placements.get(position);
        return placement.adRequest.adType == Constants.AdType.BANNER ? 1 : 0;
    }

    @Override
    public View createView(LayoutInflater inflater, int type, ViewGroup parent) {
        switch (type) {
            case 0:
                return inflater.inflate(R.layout.fb_row_full_screen_placement, parent, false);
            case 1:
                return inflater.inflate(R.layout.fb_row_banner_placement, parent, false);
        }
        // Only reached for a type other than 0 or 1, and getItemViewType never returns one.
        return null;
    }

    @Override
    public Object getValueAt(int position) {
        AdStateObserver placement = placements.get(position);
        PlacementsInfo.PlacementMetadata metadata = placement.adRequest;

        // The holder is created on first request and reused afterwards. The casts require banner
        // metadata to come from a BannerAd and all other metadata from a FullScreenAd.
        ViewStateHolder<? extends AdStateObserver> viewStateHolder = holders.get(metadata);
        if (viewStateHolder == null) {
            if (metadata.adType == Constants.AdType.BANNER) {
                viewStateHolder = new BannerPresenter((BannerAd) placement);
            } else {
                viewStateHolder = new FullScreenPresenter((FullScreenAd) placement);
            }
            holders.put(metadata, viewStateHolder);
        }
        return viewStateHolder;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Full-screen presenters are left alone, and the holders map keeps every entry, destroyed
     * banners included.
     */
    public void destroyBanners() {
        for (ViewStateHolder<? extends AdStateObserver> holder : this.holders.values()) {
            if (holder instanceof BannerPresenter) {
                BannerPresenter presenter = (BannerPresenter) holder;
                presenter.viewModel.destroy();
            }
        }
    }

}
