/*
 * Switches the start screen between two layouts when a LoadingHelper reports whether its config is
 * valid. A valid config shows the bottom button area, hides the count view, appends a banner and
 * stops auto-looping, while an invalid one reverses the visibility and trims the banner list. It
 * writes straight into StartActivity's public views, and ConfigLoader calls it from runOnUiThread.
 */
package app.main;

import android.view.View;

import com.dornerex.R;
import com.dornerex.StartActivity;

import app.core.LoadingHelper;
import app.main.model.BannerItem;

/**
 * LoadingHelper 的回调：根据配置是否有效，
 * 切换底部按钮区、提示文字与轮播内容。
 */
public class AppStateUpdater implements LoadingHelper.Callback {

    public final StartActivity activity;

    public AppStateUpdater(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void applyState(boolean hasValidConfig) {
        if (hasValidConfig) {
            activity.bottomLayout.setVisibility(View.VISIBLE);
            activity.countView.setVisibility(View.GONE);
            activity.tipView.setText("Get Likes & Followers");
            // Each valid call appends one more banner, and notifyDataSetChanged makes the adapter
            // show it before the pager resets to page 0.
            activity.bannerItems.add(new BannerItem(R.drawable.splash_02));
            activity.bannerAdapter.notifyDataSetChanged();
            activity.bannerView.setCurrentItem(0);
            activity.bannerView.isAutoLoop(false);
        } else {
            activity.bottomLayout.setVisibility(View.GONE);
            activity.countView.setVisibility(View.VISIBLE);
            activity.tipView.setText("Get Started");
            // The last entry is removed only when more than five exist, so six banners drop to
            // five while five or fewer stay as they are.
            if (activity.bannerItems.size() > 5) {
                activity.bannerItems.remove(activity.bannerItems.size() - 1);
            }
        }
    }
}
