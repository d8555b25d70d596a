/*
 * Loads a web page in a full-screen WebView with a centred spinner and a loading label built in
 * code. The page URL and an extra data string come from the launching intent, under keys produced
 * by StringUtil.decode in the static initializer. JavaScript and multiple windows are enabled, and
 * navigation events go to a PayWebViewClient that receives this activity. openErrorDialog offers
 * to reload the same URL or close the activity.
 */
package com.web.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.web.R;

import app.bridge.StringUtil;
import app.web.listener.PayWebViewClient;

public class PayActivity extends Activity {
    /**
     * Both keys are final, so the static block must assign each exactly once.
     */
    public static final String EXTRA_URL;
    public static final String EXTRA_DATA;

    public WebView webView;
    public String url;
    public String extraData;
    public TextView loadingText;
    public ProgressBar progressBar;

    static {
        StringUtil.decode("");
        EXTRA_URL = StringUtil.decode("");
        EXTRA_DATA = StringUtil.decode("");
        StringUtil.decode("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setTitle(StringUtil.decode(""));

        // createContentView assigns webView and progressBar, so it must run before either field is
        // used below.
        setContentView(createContentView());

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        extraData = intent.getStringExtra(EXTRA_DATA);
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); }

        // The client receives this activity, giving it access to the activity's public members
        // such as openErrorDialog.
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.getSettings().setSupportMultipleWindows(true);

        // Loads the URL read from the intent; the same stored value is reused by the retry button.
        webView.loadUrl(url);
    }

    public View createContentView() {
        RelativeLayout root = new RelativeLayout(this);

        webView = new WebView(this);
        // Added first, so the spinner and label added later are drawn above the page.
        root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressBar = new ProgressBar(this);
        // The id lets loadingText be placed below the spinner and lets the retry handler find it
        // again by findViewById.
        progressBar.setId(R.id.progressBar);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(progressBar,layoutParams);

        loadingText = new TextView(this);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.progressBar);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingText.setText(StringUtil.decode(""));
        root.addView(loadingText,layoutParams);

        return root;
    }

    public final void openErrorDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.stat_notify_error)
                .setTitle(StringUtil.decode(""))
                .setMessage(StringUtil.decode(""))
                .setPositiveButton(StringUtil.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Looks the spinner up by id instead of using the field; both refer to the
                        // view created in createContentView.
                        View progressBar = findViewById(R.id.progressBar);
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                    }
                })
                .setNegativeButton(StringUtil.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog this way ends the activity with no result set in this
                        // class.
                        finish();
                    }
                })
                .show();
    }
}
