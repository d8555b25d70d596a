/*
 * Runs on whatever thread executes it and calls the handler exactly once per run with the lookup
 * result. An id is saved to preferences only when the lookup returned a non-empty value.
 */
package com.auth.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.auth.network.AdvertisingIdHandler;
import common.util.JsonUtils;

/** Fetches the advertising id off the main thread, keeps it under "app_adver_id_Encryption" and hands it on. */
public class AdvertisingIdFetcher implements Runnable {
    public final Context context;
    public final AdvertisingIdHandler handler;

    public AdvertisingIdFetcher(Context context, AdvertisingIdHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts empty so that a failed lookup still reaches the handler, as an empty string,
        // rather than being skipped.
        String id = "";
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id)) {
            JsonUtils.setParam(context, "app_adver_id_Encryption", id);
        }
        // A null id is passed on as an empty string, so the handler never receives null.
        handler.setAdvertisingId(id == null ? "" : id);
    }
}
