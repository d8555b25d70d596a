/*
 * Forwards a banner tap to StartActivity.openStep with the tapped position after logging it, so
 * page index n opens step n.
 */
package app.main;

import android.util.Log;

import com.dornerex.StartActivity;
import com.youth.banner.listener.OnBannerListener;

/** 轮播图点击 */
public class BannerClickListener implements OnBannerListener {

    public final StartActivity activity;

    public BannerClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        Log.e("StartActivity", "currentItem=" + position);
        StartActivity.openStep(activity, position);
    }
}
