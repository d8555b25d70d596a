/*
 * Shows a list of purchasable products and starts a purchase for the one tapped. onCreate builds
 * the list over skuDetails, shows a progress dialog, creates a BillingManager with purchase and
 * consume listeners, and starts its connection with a ProductLoader; onDestroy ends that
 * connection. A tap takes the SkuDetails at the tapped position and launches the billing flow for
 * that single product, showing a toast when the flow cannot start.
 */
package com.dornerex.android.bilingclient.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.dornerex.android.bilingclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.main.iab.billing.BillingManager;
import app.billing.shop.ConsumeListener;
import app.billing.shop.ProductLoader;
import app.billing.shop.PurchaseUpdateListener;
import app.billing.shop.SkuAdapter;
import app.main.util.ActivityHelper;
import androidx.appcompat.app.AppCompatActivity;

public class IabActivity extends AppCompatActivity {
  public static final int FLAG_NONE = 0;

  /**
   * Created in onCreate; its client launches the purchase flow and is closed in onDestroy.
   */
  public BillingManager billingClient;
  public SkuAdapter skuAdapter;
  /**
   * Backs the product list; a tapped position is used as an index into this list, so its order
   * must match the adapter's rows.
   */
  public List<SkuDetails> skuDetails = new ArrayList<>();
  public ProgressDialog progressDialog;
  /**
   * Set on each tap before the connection is checked, so it holds the last tapped product even
   * when no purchase starts.
   */
  public String selectedSku;
  /** The SKU of each purchase being consumed, by purchase token: a consume credits its own SKU. */
  public Map<String, String> skuByToken = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_iab);
    RecyclerView productList = (RecyclerView) findViewById(R.id.list_skus);
    ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
    ActivityHelper.setupActivity(this);
    productList.setLayoutManager(new LinearLayoutManager(this));
    skuAdapter = new SkuAdapter(this, skuDetails);
    productList.setAdapter(skuAdapter);
    skuAdapter.itemClickListener =
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedSku = skuDetails.get(i).getSku();
            if (billingClient.isConnected()) {
              SkuDetails details = skuDetails.get(i);
              // Ends as 1 only when the flow launched with response code 0, the billing library's
              // OK code; a lost connection or any other code leaves 0 and shows the toast.
              int fromActivity;
              // Launch the purchase flow for the selected product
              if (!billingClient.isConnected()) {
                Log.e("BillingHelper", "buy: Billing client is disconnected");
                fromActivity = 0;
              } else {
                BillingFlowParams.Builder paramsBuilder = new BillingFlowParams.Builder();
                ArrayList<SkuDetails> skuList = new ArrayList<>();
                skuList.add(details);
                // The flow is built for exactly one product, the tapped one.
                paramsBuilder.skuDetailsList = skuList;
                BillingFlowParams flowParams = paramsBuilder.build();
                if (billingClient.client.launchBillingFlow(IabActivity.this, flowParams).responseCode == 0) {
                  fromActivity = 1;
                } else {
                  fromActivity = 0;
                }
              }
              if (fromActivity == 0) {
                Toast.makeText(IabActivity.this, "Unknown Problem", Toast.LENGTH_SHORT).show();
              }
            } else {
              Toast.makeText(IabActivity.this, "Unknown Problem", Toast.LENGTH_SHORT).show();
            }
          }
        };
    // Shown before the connection is started, while products load.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("loading....");
    progressDialog.show();

    // The manager and its consume listener are set up before startConnection, so they are in place
    // when the connection begins.
    billingClient = new BillingManager(this, new PurchaseUpdateListener(this));
    billingClient.consumeListener = new ConsumeListener(this);

    ProductLoader productLoader = new ProductLoader(this);
    billingClient.client.startConnection(productLoader);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the connection only when the manager and its client both exist; otherwise there is
    // nothing to close.
    if (billingClient != null) {
      if (billingClient.client != null) {
        billingClient.client.endConnection();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
