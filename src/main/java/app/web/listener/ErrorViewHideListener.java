/*
 * Click handler for the activity's retry view that hides the error view and reloads the current
 * URL, in that order.
 */
package app.web.listener;

import android.view.View;

import com.web.base.ui.WebActivity;

public class ErrorViewHideListener implements View.OnClickListener {
    public final WebActivity activity;

    public ErrorViewHideListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryView.setVisibility(View.GONE);
        activity.loadCurrentUrl();
    }
}
