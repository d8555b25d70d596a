/*
 * Gives one fixed list of the thirteen adapter classes, including a default one and an additional
 * one, for code that needs every known NetworkAdapter type.
 */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.AdColonyNetworkAdapter;
import com.fyber.fairbid.AdditionalNetworkAdapter;
import com.fyber.fairbid.ApplovinAdapter;
import com.fyber.fairbid.ChartboostAdapter;
import com.fyber.fairbid.DefaultNetworkAdapter;
import com.fyber.fairbid.FacebookNetworkAdapter;
import com.fyber.fairbid.IronSourceAdapter;
import com.fyber.fairbid.MintegralAdapter;
import com.fyber.fairbid.OguryAdapter;
import com.fyber.fairbid.TapjoyAdapter;
import com.fyber.fairbid.UnityAdsAdapter;
import com.fyber.fairbid.VerizonAdapter;
import com.fyber.fairbid.VungleAdapter;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the classes of every known adapter.
 */
public final class AdapterScanner {
    /**
     * Arrays.asList keeps the order written and makes a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Class<? extends NetworkAdapter>> adapterClasses = Arrays.asList(
            AdColonyNetworkAdapter.class,
            DefaultNetworkAdapter.class,
            ApplovinAdapter.class,
            ChartboostAdapter.class,
            FacebookNetworkAdapter.class,
            AdditionalNetworkAdapter.class,
            IronSourceAdapter.class,
            TapjoyAdapter.class,
            UnityAdsAdapter.class,
            VungleAdapter.class,
            MintegralAdapter.class,
            VerizonAdapter.class,
            OguryAdapter.class
    );
}
