/*
 * Collects a flat map of app, device, SDK and user attributes and returns it through
 * Callback.getDeviceInfo. Values come from FairBid.config, Utils helpers, Build and UserInfo. The
 * optional keys for the Amazon device id, language, user id and advertising data are added only
 * when their source yields a value. Loading advertising data is the one blocking step, bounded at
 * five seconds, so a call can hold its thread for up to that long.
 */
package com.fyber.fairbid;

import android.content.Context;
import android.os.Build;

import com.fyber.FairBid;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DeviceInfoProvider implements Callback {

    public final Context context;

    public DeviceInfoProvider(Context context) {
        // Keeps the application context rather than the caller's, so the provider does not hold
        // onto a short-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public Map<String, ?> getDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<>();

        if (Utils.isAmazon()) {
            deviceInfo.put("amazon_device_id", Utils.getDeviceId(context));
        }

        Map<String, Object> i = deviceInfo;
        FairBid.AdsConfig config = FairBid.config;
        i.put("auto_requesting_enabled", config.isAutoRequestingEnabled());
        i.put("app_id", config.appId);
        i.put("app_name", Utils.getAppName(context));
        i.put("app_version", Utils.getAppVersion(context));
        i.put("bundle_id", Utils.getPackageName(context));
        i.put("country_code", Utils.getCountryIso(context));
        i.put("device_model", Build.MODEL);
        i.put("device_type", Utils.isTablet(context) ? "tablet" : "phone");
        i.put("gow_sdk_integrated", false);

        Locale locale = Utils.getLocale(context);
        if(locale != null){
            // Lowercasing with Locale.US gives the same result whatever the device locale is, so
            // for example "EN" always becomes "en".
            i.put("language_code", locale.getLanguage().toLowerCase(Locale.US));
        }

        i.put("os_name", "android");
        i.put("os_version", Build.VERSION.RELEASE);
        i.put("renderer_version", MarketplaceBridge.getVersion());
        i.put("sdk_version", "3.11.0");
        ServiceProvider serviceProvider = ServiceProvider.INSTANCE;
        i.put("emulator", new Utils().isEmulator());

        String userId = UserInfo.getRawUserId();
        if (userId != null) {
            i.put("user_id", userId);
        }

        try {
            // Waits at most 5 seconds for the advertising data; on a timeout, a failure or a null
            // result, both advertising keys are left out of the map.
            Utils.AdvertisingData advertisingData =
                    Utils.loadAdvertisingData(context).get(5, TimeUnit.SECONDS);

            if (advertisingData != null) {
                i.put("AAID", advertisingData.id);
                // The value is inverted, so a device with limitAdTracking set to true reports
                // false here.
                i.put("advertising_tracking_enabled",
                        !advertisingData.limitAdTracking);
            }

        } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
            // Ignored, apart from restoring the interrupt flag
            if (ignored instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        // The map holds every key added through i, because i refers to this same map.
        return deviceInfo;
    }
}
