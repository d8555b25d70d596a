/*
 * Header and footer list adapter that reports one view type more than the adapter it wraps.
 */
package com.fyber.fairbid;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ViewTypeCountAdapter extends HeaderViewListAdapter {


    public ViewTypeCountAdapter(ArrayList<ListView.FixedViewInfo> headerViewInfos,
                                ArrayList<ListView.FixedViewInfo> footerViewInfos,
                                ListAdapter adapter) {
        super(headerViewInfos, footerViewInfos, adapter);
    }

    @Override
    public int getViewTypeCount() {
        // Example: a wrapped adapter with 2 view types gives 3, and with no wrapped adapter the
        // count is 1.
        return getWrappedAdapter() != null ? getWrappedAdapter().getViewTypeCount() + 1 : 1;
    }
}
