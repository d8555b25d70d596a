/*
 * Builds ad unit definitions from a JSON array, including each unit's waterfall of network models.
 * For each unit, a DefaultSettings node holds the raw tta, auction_timeout and fill_cooldown_time
 * values and is parented to the global timeout config. Each network's settings are parented to the
 * fallback config for that network and ad type. Programmatic networks get position 0, and the
 * other networks are numbered in waterfall order. getTtaTimeout and getAuctionTimeout later read
 * this unit's settings node.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdUnit {

    /**
     * Shared instance with id -1, an empty name and exchange URL, no frequency limits or networks,
     * and DefaultSettings.DEFAULT as its settings.
     */
    public static final AdUnit EMPTY = new AdUnit("", -1, Collections.emptyList(), Collections.emptyList(), "", DefaultSettings.DEFAULT);

    public final String name;
    public final int id;
    public final List<FrequencyLimit> frequencyLimits;
    public final List<NetworkModel> networks;
    public final String exchangeUrl;
    public final DefaultSettings settings;

    /**
     * Lists are stored by reference, not copied; those built by parseAdUnits may be the immutable
     * Collections.emptyList().
     */
    public AdUnit(String name, int id, List<FrequencyLimit> frequencyLimits, List<NetworkModel> networks, String exchangeUrl, DefaultSettings configurations) {
        this.name = name;
        this.id = id;
        this.frequencyLimits = frequencyLimits;
        this.networks = networks;
        this.exchangeUrl = exchangeUrl;
        this.settings = configurations;
    }

    /**
     * A null array gives an immutable empty list, and entries that are not JSON objects are
     * skipped. Missing fields fall back to the org.json opt defaults: "" for strings and 0 for
     * ints.
     */
    public static List<AdUnit> parseAdUnits(JSONArray jsonAdUnits, Constants.AdType adType, AuctionTimeoutConfig config, FallbackConfigs fallbackConfigs) {
        if (jsonAdUnits == null) {
            return Collections.emptyList();
        }

        List<AdUnit> adUnits = new ArrayList<>();

        int adUnitsLength = jsonAdUnits.length();
        for (int i = 0; i < adUnitsLength; i++) {
            JSONObject jsonAdUnit = jsonAdUnits.optJSONObject(i);
            if (jsonAdUnit == null) {
                continue;
            }

            String name = jsonAdUnit.optString("name");
            int id = jsonAdUnit.optInt("id");

            final DefaultSettings configurations = new DefaultSettings();
            // Values are stored as found in the JSON and are null when the key is absent;
            // fill_cooldown_time is stored but not read in this class.
            configurations.values.put("tta", jsonAdUnit.opt("tta"));
            configurations.values.put("auction_timeout", jsonAdUnit.opt("auction_timeout"));
            configurations.values.put("fill_cooldown_time", jsonAdUnit.opt("fill_cooldown_time"));
            // If parenting fails with a cycle, the error is logged and the unit is still added,
            // just without the global config as its parent.
            try {
                configurations.setParent(config);
            } catch (ConfigNode.CycleException e) {
                Logger.error("Default values for this adunit will not be provided by the global configurations object");
            }

            // These are the unit-level limits; each network parses its own limits below with a
            // different second argument.
            List<FrequencyLimit> frequencyLimits = FrequencyLimitParser.parse(jsonAdUnit.optJSONArray("frequency_limits"), 1);

            JSONArray jsonWaterfall = jsonAdUnit.optJSONArray("waterfall");
            List<NetworkModel> networks;
            if (jsonWaterfall == null) {
                networks = Collections.emptyList();
            } else {
                List<NetworkModel> waterfall = new ArrayList<>();
                int waterfallLength = jsonWaterfall.length();
                // Position among the non-programmatic networks, starting at 1
                int traditionalIndex = 0;
                // Each waterfall entry becomes one NetworkModel, in array order; non-object
                // entries are skipped without using up a position.
                for (int j = 0; j < waterfallLength; j++) {
                    JSONObject jsonNetwork = jsonWaterfall.optJSONObject(j);
                    if (jsonNetwork == null) {
                        continue;
                    }

                    String network = jsonNetwork.optString("network");
                    int networkId = jsonNetwork.optInt("id");
                    String placementId = jsonNetwork.optString("placement_id");
                    // An absent "programmatic" key reads as false, so such an entry is treated as
                    // traditional.
                    boolean programmatic = jsonNetwork.optBoolean("programmatic");
                    NetworkModel.MediationType mediationType;
                    if (programmatic) {
                        mediationType = NetworkModel.MediationType.PROGRAMMATIC_MEDIATION;
                    } else {
                        mediationType = NetworkModel.MediationType.TRADITIONAL_MEDIATION;
                    }
                    // An absent or non-numeric pricing_value becomes 0.0.
                    double pricingValue = jsonNetwork.optDouble("pricing_value", 0.0);
                    List<FrequencyLimit> networkFrequencyLimits = FrequencyLimitParser.parse(jsonNetwork.optJSONArray("frequency_limits"), 2);
                    Map<String, Object> instanceData = Utils.createMapFromJsonObject(jsonNetwork.optJSONObject("instance_data"));
                    NetworkSettings networkSettings = NetworkSettings.fromJson(jsonNetwork);
                    try {
                        // The lookup uses the network name with fallbackConfigs.defaultConfig as
                        // its second argument, then narrows the result to this ad type; on a cycle
                        // the network is kept without that parent.
                        networkSettings.setParent(fallbackConfigs.get(network, fallbackConfigs.defaultConfig).forAdType(adType));
                    } catch (ConfigNode.CycleException e) {
                        Logger.format("Default values for this network model - %s instance %s -  will not be provided by the ad unit configurations object",
                                network, placementId);
                    }

                    // Worked example: a waterfall of traditional A, programmatic B and traditional
                    // C gives A position 1, B position 0 and C position 2.
                    if (programmatic) {
                        waterfall.add(new NetworkModel(network, networkId, adType, mediationType, id, placementId,
                                networkFrequencyLimits, instanceData, pricingValue, networkSettings, 0));
                    } else {
                        traditionalIndex++;
                        waterfall.add(new NetworkModel(network, networkId, adType, mediationType, id, placementId,
                                networkFrequencyLimits, instanceData, pricingValue, networkSettings, traditionalIndex));
                    }
                }
                networks = waterfall;
            }

            // An absent exchange_url becomes "".
            String exchangeUrl = jsonAdUnit.optString("exchange_url");

            adUnits.add(new AdUnit(name, id, frequencyLimits, networks, exchangeUrl, configurations));
        }

        return adUnits;
    }

    public int getTtaTimeout() {
        // 60 is the default passed to the settings lookup for "tta".
        return this.settings.get("tta", 60);
    }

    /**
     * 10 is the default passed to the settings lookup for "auction_timeout".
     */
    public int getAuctionTimeout() {
        return this.settings.get("auction_timeout", 10);
    }
}
