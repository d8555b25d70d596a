package app.auth.network;

import android.os.CountDownTimer;

import app.auth.network.callback.ResultCallback;

/**
 * Countdown whose ticks do nothing; when it finishes it calls startSession again, with this
 * timer's appKey as the host argument and client.advertisingId as the key.
 */
public class RetryTimer extends CountDownTimer {
    public final AttributionClient client;
    public final String appKey;
    public final ResultCallback callback;
    public RetryTimer(AttributionClient client, long millisInFuture, long countDownInterval, String appKey, ResultCallback callback) {
        super(millisInFuture, countDownInterval);

        this.client = client;
        this.appKey = appKey;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // This does nothing if a session has already started, because startSession returns early
        // once initialized is true.
        this.client.startSession(client.installReferrer, appKey, client.advertisingId, callback);
    }
}
