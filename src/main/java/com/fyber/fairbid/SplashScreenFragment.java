/*
 * Drives a splash screen whose views change on two delayed events, codes 3 and 7, delivered
 * through the shared EventBus. While the fragment is resumed, its callback is registered for both
 * codes, and each code is posted on EventBus.handler with a delay read from resources. Pausing
 * unregisters the callback and removes any pending messages of those codes, so none are handled
 * while the screen is paused. Code 3 reveals the progress group and close button, code 7 replaces
 * the progress text, and the close button finishes the host activity.
 */
package com.fyber.fairbid;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;

public class SplashScreenFragment extends Fragment {

    /**
     * One instance is created in the constructor, and that same object is passed to every register
     * and unregister call.
     */
    public final Handler.Callback messageCallback;

    public SplashScreenFragment() {
        this.messageCallback = this::handleProgressMessage;
    }

    private boolean handleProgressMessage(Message message) {

        switch (message.what) {
            case 3:
                // reveal the progress views and the close button
                View progressGroup = getView().findViewById(R.id.progress_group);
                View closeView = getView().findViewById(R.id.close);

                progressGroup.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                break;
            case 7:
                //if config fetching takes too long update the message:
                TextView progressMessage = getView().findViewById(R.id.progress_message);

                progressMessage.setText(R.string.fb_ts_configuration_fetching_extended);
                break;
        }

        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fb_fragment_splash_screen, container, false);

        TextView sdkVersionTextView = root.findViewById(R.id.sdk_version);

        sdkVersionTextView.setText(getString(R.string.fb_ts_sdk_version, "3.11.0"));

        root.findViewById(R.id.close).setOnClickListener(this::onCloseClicked);

        return root;
    }

    @Override
    public void onPause() {
        EventBus.unregisterCallback(3, messageCallback);
        EventBus.unregisterCallback(7, messageCallback);

        Handler postingHandler = EventBus.handler;

        postingHandler.removeMessages(7);
        postingHandler.removeMessages(3);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.registerCallback(3, messageCallback);
        EventBus.registerCallback(7, messageCallback);

        Handler postingHandler = EventBus.handler;

        postingHandler.sendEmptyMessageDelayed(
                3,
                getResources().getInteger(R.integer.fb_splash_screen_min_duration));

        postingHandler.sendEmptyMessageDelayed(
                7,
                getResources().getInteger(R.integer.fb_splash_screen_extended_duration));
    }

    private void onCloseClicked(View closeView) {
        getActivity().finish();
    }
}
