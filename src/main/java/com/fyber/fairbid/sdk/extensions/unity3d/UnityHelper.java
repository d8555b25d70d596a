/*
 * Bridges a Unity game and the FairBid ad SDK: static entry points pass privacy consent, user
 * targeting data and show requests to the SDK, using UnityPlayer.currentActivity as the context.
 * start has to run first, since it configures the SDK once, adds custom parameters parsed from a
 * JSON string and registers the three listener classes. Those listeners turn each SDK ad event
 * into a JSON message, which sendMessage delivers to a named Unity game object. Most entry points
 * log a RuntimeException and rethrow it, so the Unity caller still sees the failure.
 */
package com.fyber.fairbid.sdk.extensions.unity3d;

import android.location.Location;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.http.requests.UrlParametersProvider;
import com.fyber.fairbid.internal.DevLogger;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UnityHelper {
    /**
     * The pattern expects a slash-separated year, month and day, such as "1990/07/15". Parsing is
     * lenient by default, so an out-of-range month such as "1990/13/01" rolls over into January
     * 1991 instead of failing.
     */
    public static DateFormat birthdateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Every listener event ends here. The four keys form one JSON string, and UnitySendMessage
     * invokes the method named callbackMethod on the game object named sender with that string as
     * its argument. impression_data is null for events that carry no impression, and error is ""
     * except for banner errors.
     */
    public static void sendMessage(String sender, String callbackMethod, String callback, String placementId, String errorMsg, JSONObject impressionData) {
        HashMap<String, Object> messageMap = new HashMap<>();
        messageMap.put("placement_id", placementId);
        messageMap.put("callback", callback);
        messageMap.put("error", errorMsg);
        messageMap.put("impression_data", impressionData);
        final JSONObject jsonObject = new JSONObject(messageMap);
        final String jsonString = jsonObject.toString();

        // The log line carries the whole payload, so each event delivered to Unity can be traced
        // in the SDK log.
        Logger.format("(UNITY) Sending message to %s: %s: %s", sender, callbackMethod, jsonString);
        UnityPlayer.UnitySendMessage(sender, callbackMethod, jsonString);
    }

    public static void clearGdprConsent() {
        try {
            UserInfo.clearGdprConsent(UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            // Logging before the rethrow keeps a native-side trace, and the rethrow passes the
            // same exception on to the caller unchanged.
            Logger.error("Exception in clearGdprConsent", e);
            throw e;
        }
    }

    public static void clearIabUsPrivacyString() {
        try {
            UserInfo.clearIabUsPrivacyString(UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            Logger.error("Exception in clearIabUsPrivacyString", e);
            throw e;
        }
    }

    public static void setGdprConsent(boolean value) {
        try {
            // Consent is stored through the current Unity activity, so the activity must exist
            // when this is called.
            UserInfo.setGdprConsent(value, UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            Logger.error("Exception in setGdprConsent", e);
            throw e;
        }
    }

    public static void setGdprConsentString(String value) {
        try {
            UserInfo.setGdprConsentString(value, UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            Logger.error("Exception in setGdprConsentData", e);
            throw e;
        }
    }

    public static void setIabUsPrivacyString(String value) {
        try {
            UserInfo.setIabUsPrivacyString(value, UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            Logger.error("Exception in iabUsPrivacyString", e);
            throw e;
        }
    }

    public static void setUserBirthDate(String birthDate) {
        try {
            // A date that cannot be parsed is only logged as a warning, and no birth date is set
            // for that call.
            UserInfo.setBirthDate(birthdateFormat.parse(birthDate));
        } catch (ParseException e) {
            DevLogger.warn("Birthday could not be parsed: " + birthDate);
        }
    }

    public static void setUserGender(String gender) {
        try {
            // valueOf matches the enum constant name exactly, including case. An unknown name
            // throws IllegalArgumentException, which is only logged here. A null name throws
            // NullPointerException, which is not caught.
            UserInfo.setGender(Gender.valueOf(gender));
        } catch (IllegalArgumentException e) {
            DevLogger.warn("Gender could not be parsed: " + gender);
        }
    }

    public static void setUserId(String userId) {
        UserInfo.setUserId(userId);
    }

    public static void setUserLocation(float latitude, float longitude, float accuracy, float bearing, float altitude, double speed) {
        // "manual" is only the provider label of this Location and does not come from a real
        // location provider.
        final Location location = new Location("manual");

        // The float arguments are widened to double, so coordinates keep only float precision of
        // about seven significant digits.
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setAltitude(altitude);
        // XXX Param bearing and speed currently not supported.

        UserInfo.setLocation(location);
    }

    public static void setUserPostalCode(String postalCode) {
        UserInfo.setPostalCode(postalCode);
    }

    public static void showBanner(String placementId, String position) {
        try {
            BannerOptions options = new BannerOptions();
            if (position != null) {
                // Only "top" moves the banner, matched case-insensitively, so "TOP" also works.
                // Any other value, and null, keeps the default placement of BannerOptions.
                // Locale.US keeps the lower-casing the same on every device locale.
                if (position.toLowerCase(Locale.US).equals("top")) {
                    options.placeAtTheTop();
                }
            }
            Banner.show(placementId, options, UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            Logger.error("Exception in showBanner", e);
            throw e;
        }
    }

    public static void showDebugLogs() {
        try {
            // Turns on debug logging for the rest of the process. This method has no way to switch
            // it off again.
            Logger.setDebugLogging(true);
        } catch (RuntimeException e) {
            Logger.error("Exception in showDebugLogs", e);
            throw e;
        }
    }

    public static void showInterstitial(String placementId, String extraData) {
        try {
            // extraData is a JSON object string. If parsing yields null or an empty map, the plain
            // show overload is used. Otherwise the pairs go to the ad as custom parameters through
            // ShowOptions.
            Map<String, String> extraKeywords = Utils.getMapFromJsonString(extraData);

            if (extraKeywords == null || extraKeywords.isEmpty()) {
                Interstitial.show(placementId, UnityPlayer.currentActivity);
            } else {
                ShowOptions showOptions = new ShowOptions();
                showOptions.setCustomParameters(extraKeywords);
                Interstitial.show(placementId, showOptions, UnityPlayer.currentActivity);
            }
        } catch (RuntimeException e) {
            Logger.error("Exception in showInterstitial", e);
            throw e;
        }
    }

    public static void showNetworkActivity() {
        try {
            // Opens the SDK test suite on the current Unity activity.
            FairBid.showTestSuite(UnityPlayer.currentActivity);
        } catch (RuntimeException e) {
            Logger.error("Exception in showNetworkActivity", e);
            throw e;
        }
    }

    public static void showRewarded(String placementId, String extraData) {
        try {
            Map<String, String> extraKeywords = Utils.getMapFromJsonString(extraData);

            // This follows the same rule as showInterstitial: custom parameters are attached only
            // when extraData yields a non-empty map.
            if (extraKeywords == null || extraKeywords.isEmpty()) {
                Rewarded.show(placementId, UnityPlayer.currentActivity);
            } else {
                ShowOptions showOptions = new ShowOptions();
                showOptions.setCustomParameters(extraKeywords);
                Rewarded.show(placementId, showOptions, UnityPlayer.currentActivity);
            }
        } catch (RuntimeException e) {
            Logger.error("Exception in showRewarded", e);
            throw e;
        }
    }

    public static void start(String appId, int disableAutoRequesting, String extraData) {
        // Once the SDK has started, later calls return at once, so a second call cannot change the
        // app id, the parameters or the listeners.
        if (!FairBid.hasStarted()) {
            try {
                // The framework marker is set before configureForAppId, so the SDK already sees
                // "unity3d" while it configures.
                Framework.framework = "unity3d";

                FairBid fairBid = FairBid.configureForAppId(appId);
                // Only the exact value 1 disables auto requesting. For example, 0 or 2 both leave
                // it on.
                boolean shouldDisableAutoRequesting = disableAutoRequesting == 1;

                if (shouldDisableAutoRequesting) {
                    fairBid.disableAutoRequesting();
                }

                Map<String, String> map = Utils.getMapFromJsonString(extraData);

                if (map != null && !map.isEmpty()) {
                    // Every pair from extraData becomes a custom URL parameter. The two version
                    // keys are then read from the same map, and a missing key leaves the matching
                    // field null.
                    UrlParametersProvider.addCustomParameters(map);

                    // Get SDK version

                    Framework.frameworkVersion = map.get("plugin_framework_version");
                    Framework.pluginVersion = map.get("plugin_sdk_version");
                }

                // The listeners are registered after start returns, and each one routes its events
                // through sendMessage to its own game object.
                fairBid.start(UnityPlayer.currentActivity);
                Interstitial.setInterstitialListener(new UnityInterstitialListener());
                Rewarded.setRewardedListener(new UnityRewardedListener());
                Banner.setBannerListener(new UnityBannerListener());
            } catch (RuntimeException e) {
                Logger.error("Exception in start", e);
                throw e;
            }
        }
    }

    /**
     * Forwards interstitial events to the Unity object "FairBidInterstitial". The public name
     * fields can be changed to target a different object or method, and each SDK event maps to one
     * fixed callback string.
     */
    public static class UnityInterstitialListener implements InterstitialListener {
        public String gameObjectName = "FairBidInterstitial";
        public String callbackMethodName = "InvokeCallback";

        @Override
        public void onAvailable(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "available", placementId, "", null);
        }

        @Override
        public void onUnavailable(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "unavailable", placementId, "", null);
        }

        @Override
        public void onRequestStart(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "request_start", placementId, "", null);
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            // Impression data is serialized only for show and show-failure events, and null
            // becomes a null impression_data.
            JSONObject jsonObject = impressionDataToJson(impressionData);
            sendMessage(this.gameObjectName, this.callbackMethodName, "show", placementId, "", jsonObject);
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            JSONObject jsonObject = impressionDataToJson(impressionData);
            // A show failure is reported with the callback "failed" and an empty error text, while
            // any impression data that exists is still attached.
            sendMessage(this.gameObjectName, this.callbackMethodName, "failed", placementId, "", jsonObject);
        }

        @Override
        public void onClick(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "click", placementId, "", null);
        }

        @Override
        public void onHide(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "hide", placementId, "", null);
        }
    }

    /**
     * Forwards rewarded-ad events to "FairBidRewarded" with the same callback strings as the
     * interstitial listener, plus the two completion results.
     */
    public static class UnityRewardedListener implements RewardedListener {
        public String gameObjectName = "FairBidRewarded";
        public String callbackMethodName = "InvokeCallback";


        @Override
        public void onAvailable(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "available", placementId, "", null);
        }

        @Override
        public void onUnavailable(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "unavailable", placementId, "", null);
        }

        @Override
        public void onRequestStart(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "request_start", placementId, "", null);
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            JSONObject jsonObject = impressionDataToJson(impressionData);
            sendMessage(this.gameObjectName, this.callbackMethodName, "show", placementId, "", jsonObject);
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            JSONObject jsonObject = impressionDataToJson(impressionData);
            sendMessage(this.gameObjectName, this.callbackMethodName, "failed", placementId, "", jsonObject);
        }

        @Override
        public void onCompletion(String placementId, boolean userRewarded) {
            // The reward flag selects the callback string: true sends "rewarded_result_complete"
            // and false sends "rewarded_result_incomplete", so Unity never receives the boolean
            // itself.
            if (userRewarded) {
                sendMessage(this.gameObjectName, this.callbackMethodName, "rewarded_result_complete", placementId, "", null);
            } else {
                sendMessage(this.gameObjectName, this.callbackMethodName, "rewarded_result_incomplete", placementId, "", null);
            }
        }

        @Override
        public void onClick(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "click", placementId, "", null);
        }

        @Override
        public void onHide(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "hide", placementId, "", null);
        }
    }

    /**
     * Forwards banner events to "FairBidBanner". Its callback strings include "loaded" and
     * "error", and it has no hide or availability events.
     */
    public static class UnityBannerListener implements BannerListener {
        public String gameObjectName = "FairBidBanner";
        public String callbackMethodName = "InvokeCallback";

        @Override
        public void onLoad(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "loaded", placementId, "", null);
        }

        @Override
        public void onError(String placementId, BannerError error) {
            // This is the only event that fills the error field, using the SDK's error message for
            // the failed banner.
            String errorMessage = error.getErrorMessage();
            sendMessage(this.gameObjectName, this.callbackMethodName, "error", placementId, errorMessage, null);
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            JSONObject jsonObject = impressionDataToJson(impressionData);
            sendMessage(this.gameObjectName, this.callbackMethodName, "show", placementId, "", jsonObject);
        }

        @Override
        public void onClick(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "click", placementId, "", null);
        }

        @Override
        public void onRequestStart(String placementId) {
            sendMessage(this.gameObjectName, this.callbackMethodName, "request_start", placementId, "", null);
        }
    }

    /**
     * Flattens impression data into a JSONObject with camel-case keys for Unity. A null input
     * gives null, which sendMessage passes on as impression_data.
     */
    public static JSONObject impressionDataToJson(ImpressionData data) {
        if (data == null) {
            return null;
        }

        // The map is an anonymous HashMap subclass filled in an instance initializer, and data is
        // captured from the enclosing parameter.
        return new JSONObject(new HashMap<String, Object>() {{
            put("advertiserDomain", data.getAdvertiserDomain());
            put("campaignId", data.getCampaignId());
            put("countryCode", data.getCountryCode());
            put("creativeId", data.getCreativeId());
            put("currency", data.getCurrency());
            put("demandSource", data.getDemandSource());
            put("impressionDepth", data.getImpressionDepth());
            put("impressionId", data.getImpressionId());
            put("netPayout", data.getNetPayout());
            put("networkInstanceId", data.getNetworkInstanceId());
            // Price accuracy and placement type are sent as their internal codes, not as enum
            // names, and the other values are put in as their getters return them.
            put("priceAccuracy", data.getPriceAccuracy().getInternalCode());
            put("placementType", data.getPlacementType().getInternalCode());
            put("renderingSDK", data.getRenderingSdk());
            put("renderingSDKVersion", data.getRenderingSdkVersion());
            put("variantId", data.getVariantId());
        }});
    }

}
