/*
 * Holds one ad impression's revenue and attribution data as fixed values, exposed through the
 * ImpressionData getters. fromNetworkResult is the builder: it reads the winning network result
 * and its model, classifies how the payout is known, looks up the device country, and counts
 * impressions of the same ad type in the current session. Currency is USD for every instance, and
 * only the variant id can change after construction.
 */
package com.fyber.fairbid;

import android.text.TextUtils;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

import java.util.Locale;

public class ImpressionDataImpl implements ImpressionData {
    public final String currency;
    /**
     * Boxed, but it is assigned only from the primitive constructor argument, so it is never null
     * and getNetPayout can unbox it.
     */
    public final Double netPayout;
    public final PriceAccuracy priceAccuracy;
    public final String demandSource;
    public final String renderingSdk;
    public final String renderingSdkVersion;
    public final String networkInstanceId;
    public final PlacementType placementType;
    public final String countryCode;
    public final String impressionId;
    public final String advertiserDomain;
    public final String creativeId;
    public final String campaignId;
    public final int impressionDepth;
    /**
     * Unlike the other fields it is not final; fromNetworkResult fills it with the string form of
     * the model's variant id.
     */
    public String variantId;

    public ImpressionDataImpl(
            double netPayout,
            PriceAccuracy priceAccuracy,
            String demandSource,
            String renderingSdk,
            String renderingSdkVersion,
            String networkInstanceId,
            PlacementType placementType,
            String countryCode,
            String impressionId,
            String advertiserDomain,
            String creativeId,
            String campaignId,
            int impressionDepth,
            String variantId
    ) {
        // Every impression is reported in USD; the currency is not taken from any input.
        this.currency = "USD";
        this.netPayout = netPayout;
        this.priceAccuracy = priceAccuracy;
        this.demandSource = demandSource;
        this.renderingSdk = renderingSdk;
        this.renderingSdkVersion = renderingSdkVersion;
        this.networkInstanceId = networkInstanceId;
        this.placementType = placementType;
        this.countryCode = countryCode;
        this.impressionId = impressionId;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.impressionDepth = impressionDepth;
        this.variantId = variantId;
    }

    public static ImpressionData fromNetworkResult(NetworkResult networkResult,
                                                   double platformRevenue,
                                                   UserSessionTracker dependencies) {
        NetworkModel networkModel = networkResult.getNetworkModel();
        PriceAccuracy priceAccuracy;

        // Price accuracy is chosen in order: zero revenue gives UNDISCLOSED whatever the network
        // type, then traditional mediation gives PREDICTED, and anything else gives PROGRAMMATIC.
        // Example: revenue 0.0 from a traditional mediation network still gives UNDISCLOSED. The
        // test is an exact comparison, so a tiny non-zero revenue still counts as disclosed.
        if (platformRevenue == 0) {
            priceAccuracy = PriceAccuracy.UNDISCLOSED;
        } else if (networkModel.type == NetworkModel.Type.TRADITIONAL_MEDIATION) {
            priceAccuracy = PriceAccuracy.PREDICTED;
        } else {
            priceAccuracy = PriceAccuracy.PROGRAMMATIC;
        }

        String demandSource = networkResult.getDemandSource();

        String renderingSdk = networkResult.getNetworkAdapter().getMarketingName();

        String renderingSdkInstanceId;

        // only the first two model types report a placement id
        int ordinal = networkModel.type.ordinal();
        // The test uses enum ordinals, so reordering the constants of NetworkModel.Type changes
        // which models get an instance id.
        if (ordinal == 0 || ordinal == 1) {
            renderingSdkInstanceId = networkModel.getPlacementId();
        } else {
            renderingSdkInstanceId = null;
        }

        String renderingSdkVersion = networkResult.getNetworkAdapter().getMarketingVersion();

        Constants.AdType adType = networkModel.adType;
        PlacementType placementType = adType.getPlacementType();

        // The country ISO code comes from the app context held by the MediationManager singleton.
        // A null or empty result becomes null; anything else is upper-cased with Locale.US, so the
        // result does not depend on the device locale.
        String freeText = Utils.getCountryIso(MediationManager.getInstance().contextRef.getApp());
        String countryCode = TextUtils.isEmpty(freeText) ? null : freeText.toUpperCase(Locale.US);
        String impressionId = networkResult.getImpressionId();
        String advertiserDomain = networkResult.getAdvertiserDomain();
        String creativeId = networkResult.getCreativeId();
        String campaignId = networkResult.getCampaignId();
        String variantId = String.valueOf(networkModel.variantId);

        // Impression depth is read from the current session for this ad type at build time; the
        // stored value is a snapshot and does not change later.
        int impressionDepth = dependencies.getCurrentSession().impressionsFor(adType);

        // Arguments go in constructor order: platformRevenue becomes netPayout, and the
        // placement-derived id becomes networkInstanceId.
        return new ImpressionDataImpl(platformRevenue,
                priceAccuracy,
                demandSource,
                renderingSdk,
                renderingSdkVersion,
                renderingSdkInstanceId,
                placementType,
                countryCode,
                impressionId,
                advertiserDomain,
                creativeId,
                campaignId,
                impressionDepth,
                variantId);
    }

    @Override
    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    @Override
    public String getCampaignId() {
        return campaignId;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getDemandSource() {
        return demandSource;
    }

    @Override
    public int getImpressionDepth() {
        return impressionDepth;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public double getNetPayout() {
        return netPayout;
    }

    @Override
    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    @Override
    public PlacementType getPlacementType() {
        return placementType;
    }

    @Override
    public PriceAccuracy getPriceAccuracy() {
        return priceAccuracy;
    }

    @Override
    public String getRenderingSdk() {
        return renderingSdk;
    }

    @Override
    public String getRenderingSdkVersion() {
        return renderingSdkVersion;
    }

    @Override
    public String getVariantId() {
        return variantId;
    }
}
