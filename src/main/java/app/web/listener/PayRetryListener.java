/*
 * Retry button of PayWebViewClient's error dialog: it shows the progress bar again and reloads the
 * activity's stored url in its web view.
 */
package app.web.listener;

import android.content.DialogInterface;
import android.view.View;

import com.web.R;
import com.web.base.ui.PayActivity;

public class PayRetryListener implements DialogInterface.OnClickListener {
    public final PayActivity activity;

    public PayRetryListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        View progressBar = activity.findViewById(R.id.progressBar);
        // The layout may lack a progressBar view, so the lookup is null-checked.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        activity.webView.loadUrl(activity.url);
    }
}
