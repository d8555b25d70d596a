/*
 * Handles the previous button. When the bottom area is visible, which AppStateUpdater sets for a
 * valid config, it launches the pending helper like the next button. Otherwise it opens the step
 * before the current banner page.
 */
package app.main;

import android.util.Log;
import android.view.View;

import com.dornerex.StartActivity;

import app.core.LoadingHelper;

/** 上一步；底部区域可见时执行待办操作 */
public class PrevButtonListener implements View.OnClickListener {

    public final StartActivity activity;

    public PrevButtonListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("StartActivity", "currentItem=" + activity.bannerView.getCurrentItem());
        if (activity.bottomLayout.getVisibility() == View.VISIBLE) {
            LoadingHelper h = activity.pendingAction;
            if (h != null) h.launch();
        } else {
            // On page 2 this opens step 1, and on page 0 it passes -1.
            StartActivity.openStep(activity, activity.bannerView.getCurrentItem() - 1);
        }
    }
}
