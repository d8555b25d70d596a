/*
 * Home screen that shows a banner carousel, the coin balance and navigation, and starts the
 * attribution and auth flow when it is created. onCreate grants a one-time bonus of 20 coins and
 * wires the banner and buttons to listener classes. It then uses the AttributionClient prepared by
 * MyApplication to configure the Tracker and send attribution once. After that it either collects
 * the advertising id and install referrer under a retry timer, or hands an existing token straight
 * to ConfigLoader. openStep is the shared way to launch each tool, and it gates five of them
 * behind storage permissions; onRequestPermissionsResult handles a denial, and onResume refreshes
 * the coin count from storage.
 */
package com.dornerex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.dornerex.android.bilingclient.activity.IabActivity;
import com.dornerex.bio.activity.StartBioActivity;
import com.dornerex.captionstatusshare.CaptionItemActivity;
import com.dornerex.fancy_text.FancyTextMainActivity;
import com.dornerex.insta_prank.SplashscreenActivity;
import com.dornerex.nine_cut.CalnoTraStartActivity;
import com.kochava.base.Tracker;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.LoadingHelper;
import app.main.iab.billing.CoinWallet;
import app.main.ConfigLoader;
import app.main.DialogShowListener;
import app.main.BannerClickListener;
import app.main.NextButtonListener;
import app.main.PrevButtonListener;
import com.main.dialog.LoadingDialog;
import app.main.model.BannerItem;
import app.main.util.ActivityHelper;
import app.banner.BannerImageAdapter;
import app.auth.network.AuthManager;
import app.auth.network.AdvertisingIdHandler;
import app.auth.network.AttributionClient;
import app.auth.network.AttributionListener;
import app.auth.network.ReferrerHandler;
import app.auth.network.RetryTimer;
import com.auth.sdk.util.AdvertisingIdFetcher;
import com.auth.sdk.util.ReferrerStateListener;
import app.auth.sdk.util.EncryptUtils;
import app.auth.util.AuthLog;
import common.util.JsonUtils;

public class StartActivity extends AppCompatActivity {

    public static final int INITIAL_STATE = 0;
    /**
     * Both permissions must be granted, and hasPermissions fails as soon as either one is missing.
     */
    public String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public TextView coinsView;
    public TextView tipView;
    public Banner bannerView;
    public BannerImageAdapter bannerAdapter;
    public List<BannerItem> bannerItems = new ArrayList<>();

    /**
     * Step 5 runs this action, and does nothing while it is null.
     */
    public LoadingHelper pendingAction;
    public LoadingDialog progressDialog;
    /**
     * Stays true for 2 seconds after the first back press, and a second press inside that window
     * exits.
     */
    public boolean backPressedOnce;
    public TextView subtitleView;
    public TextView countView;
    public RelativeLayout bottomLayout;

    // Opens the tool for the given position, asking for storage permissions first
    public static void openStep(StartActivity context, int step) {

        // Steps 0 to 4 each open one activity. If a permission is missing, they request it with
        // code 21 and do not open the tool, so the user has to tap again after granting. Step 5
        // ignores permissions, and any other value does nothing.
        switch (step) {
            case 0:
                if (!hasPermissions(context, context.requiredPermissions)) {
                    ActivityCompat.requestPermissions(context, context.requiredPermissions, 21);
                } else
                    context.startActivity(new Intent(context, SplashscreenActivity.class));
                break;
            case 1:
                if (!hasPermissions(context, context.requiredPermissions)) {
                    ActivityCompat.requestPermissions(context, context.requiredPermissions, 21);
                } else
                    context.startActivity(new Intent(context, FancyTextMainActivity.class));
                break;
            case 2:
                if (!hasPermissions(context, context.requiredPermissions)) {
                    ActivityCompat.requestPermissions(context, context.requiredPermissions, 21);
                } else
                    context.startActivity(new Intent(context, StartBioActivity.class));
                break;
            case 3:
                if (!hasPermissions(context, context.requiredPermissions)) {
                    ActivityCompat.requestPermissions(context, context.requiredPermissions, 21);
                } else
                    context.startActivity(new Intent(context, CaptionItemActivity.class));
                break;
            case 4:
                if (!hasPermissions(context, context.requiredPermissions)) {
                    ActivityCompat.requestPermissions(context, context.requiredPermissions, 21);
                } else
                    context.startActivity(new Intent(context, CalnoTraStartActivity.class));

                break;
            case 5:
                if (context.pendingAction != null){
                    context.pendingAction.launch();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns true for a null or empty list, and stops at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }

        return true;
    }

    public void buyCoins(View view) {
        Intent i = new Intent(this, IabActivity.class);
        // Together these flags reuse an IabActivity that is already in the task, clearing the
        // activities above it, instead of stacking a second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    @Override
    public void onBackPressed() {
        // progressDialog is created at the end of onCreate, so it is never null here. While it is
        // showing, a back press only closes it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            return;
        }

        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit",Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper because onBackPressed runs on the UI thread. If
        // the second press comes 2.5 s after the first, the flag has already reset, so the toast
        // just shows again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        CoinWallet wallet = CoinWallet.CoinWalletHolder.instance;
        // onResume reads the stored balance through wallet.context, so the context must be set
        // here first.
        wallet.context = this;
        // The stored first_use_coins flag limits the 20-coin bonus to once per install. The flag
        // is written before the coins are added.
        if (!(Boolean) JsonUtils.getParam(this, "first_use_coins", Boolean.FALSE)){
            JsonUtils.setParam(this, "first_use_coins", Boolean.TRUE);
            wallet.addCoins(20);
        }

        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);

        bannerView = findViewById(R.id.banner);
        bannerItems.add(new BannerItem(R.drawable.banner1));
        bannerItems.add(new BannerItem(R.drawable.banner3));
        bannerItems.add(new BannerItem(R.drawable.banner4));
        bannerItems.add(new BannerItem(R.drawable.banner5));
        bannerItems.add(new BannerItem(R.drawable.banner6));

        bannerAdapter = new BannerImageAdapter(bannerItems);
        bannerView.setAdapter(bannerAdapter);

        bannerView.setBannerGalleryEffect(5 + 32, 12);
        bannerView.setOnBannerListener(new BannerClickListener(this));
        bannerView.setCurrentItem(1);

        tipView = findViewById(R.id.tipView);

        findViewById(2131362280).setOnClickListener(new PrevButtonListener(this));
        findViewById(2131362100).setOnClickListener(new DialogShowListener(this));
        coinsView = findViewById(2131362422);
        subtitleView = findViewById(R.id.subtitle);
        countView = findViewById(R.id.count);
        bottomLayout= findViewById(R.id.btn_next_bottom);
        bottomLayout.setOnClickListener(new NextButtonListener(this));


        // MyApplication creates the client before any activity starts, so the null branch only
        // logs a warning. The loading dialog below is still created either way.
        AuthManager authManager = AuthManager.Holder.INSTANCE;
        ConfigLoader configLoader = new ConfigLoader(this);
        AttributionClient client = authManager.client;
        if (client == null) {
            AuthLog.warn("please init this before call");
        } else {
            // The Tracker is configured only when there is a non-empty app GUID, and its log level
            // follows the static flag: 3 when logging is on, 0 when it is off.
            if (!TextUtils.isEmpty(client.appGuid)) {
                String appGuid = client.appGuid;
                Context context = client.context;
                Tracker.configure(new Tracker.Configuration(context).setAppGuid(appGuid).setLogLevel(AttributionClient.loggingEnabled ? 3 : 0)
                        .setAttributionUpdateListener(new AttributionListener(client, context)));
                String attribution = Tracker.getAttribution();
                String installId = client.getAccessToken();
                String savedAttribution = (String) JsonUtils.getParam(context, "attribution_encryption", "");
                // Attribution is sent only when the Tracker has one, an access token exists, and
                // nothing is yet stored under attribution_encryption.
                if (!TextUtils.isEmpty(attribution) && !TextUtils.isEmpty(installId) && TextUtils.isEmpty(savedAttribution)) {
                    client.sendAttribution(context, attribution);
                }
            }
            String token = EncryptUtils.readToken(client.context);
            // The stored token decides which path runs: full device-id, advertising-id and
            // referrer collection, or a direct onSuccess(token, false) on the config loader.
            if (client.isKochavaConfigured(token)) {
                String deviceId = null;
                // The advertising id and referrer are cleared and a fresh nonce is made before the
                // asynchronous fetches start, so their handlers begin from empty values.
                client.advertisingId = null;
                client.installReferrer = null;
                client.nonce = JsonUtils.generateNonce();
                try {
                    deviceId = Tracker.getDeviceId();
                } catch (Throwable e) {
                    AuthLog.error("Error", "kochava  NoClassDefFoundError getKochavaDeviceId");
                }
                if (deviceId == null) {
                    deviceId = "";
                }
                Context context = client.context;
                AdvertisingIdHandler advertisingIdHandler = new AdvertisingIdHandler(client, deviceId, configLoader);
                String savedAdvertisingId = (String) JsonUtils.getParam(context, "app_adver_id_Encryption", "");
                // A saved advertising id is passed to the handler straight away. Otherwise a
                // single-thread executor runs AdvertisingIdFetcher off the main thread.
                if (!TextUtils.isEmpty(savedAdvertisingId)) {
                    advertisingIdHandler.setAdvertisingId(savedAdvertisingId);
                } else {
                    ExecutorService fetcher = Executors.newSingleThreadExecutor();
                    fetcher.execute(new AdvertisingIdFetcher(context, advertisingIdHandler));
                    // the fetcher's thread ends once the fetch has run
                    fetcher.shutdown();
                }
                Context referrerContext = client.context;
                ReferrerHandler referrerHandler = new ReferrerHandler(client, deviceId, configLoader);
                try {
                    InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(referrerContext).build();
                    // The referrer result arrives later through ReferrerStateListener. If building
                    // or connecting throws, the handler gets the error text instead, so it still
                    // receives a value.
                    referrerClient.startConnection(new ReferrerStateListener(referrerClient, referrerHandler));
                } catch (Exception e) {
                    referrerHandler.setInstallReferrer("Api Exception : " + e.getMessage());
                }
                // The timer gets 10000 and 1000 and the same device id and loader as the handlers.
                // It is stored on the client and started only after both fetches have been
                // launched.
                client.retryTimer = new RetryTimer(client, 10000L, 1000L, deviceId, configLoader);
                client.retryTimer.start();
            } else {
                configLoader.onSuccess(token, false);
                AuthLog.debug("AppAuth", "Auth already init");
            }
        }


        // The dialog is created once per activity instance. Tapping outside it cancels it, and
        // onBackPressed depends on it being non-null.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCanceledOnTouchOutside(true);
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only code 21 from openStep is handled, and only when a permission is still missing.
            // Granting does not start the chosen tool.
            case 21:
                if (!hasPermissions(this, requiredPermissions)) {
                    new AlertDialog.Builder(this).setMessage("Please allow the requested permission, otherwise the function cannot be used.").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system settings page through a package URI built
                            // from getPackageName. Result code 1337 is not handled in this class.
                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), 1337);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(StartActivity.this, "No permission!", Toast.LENGTH_SHORT).show();
                        }
                    }).create().show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CoinWallet wallet = CoinWallet.CoinWalletHolder.instance;
        // The balance is re-read from storage on every resume, defaulting to 0 when nothing is
        // stored, so changes made in other activities show here. This relies on wallet.context
        // having been set in onCreate.
        wallet.coins = (Integer) JsonUtils.getParam(wallet.context, "_coins", Integer.valueOf(0));
        coinsView.setText(String.valueOf(wallet.coins));
    }
}
