package app.auth.network;

import android.os.CountDownTimer;

import app.auth.network.callback.ResultCallback;

/**
 * Countdown whose ticks do nothing; when it finishes it calls startSession again, with the
 * client's install referrer and advertising id and this timer's Kochava device id.
 */
public class RetryTimer extends CountDownTimer {
    public final AttributionClient client;
    public final String kochavaDeviceId;
    public final ResultCallback callback;
    public RetryTimer(AttributionClient client, long millisInFuture, long countDownInterval, String kochavaDeviceId, ResultCallback callback) {
        super(millisInFuture, countDownInterval);

        this.client = client;
        this.kochavaDeviceId = kochavaDeviceId;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // This does nothing if a session has already started, because startSession returns early
        // once initialized is true.
        this.client.startSession(client.installReferrer, kochavaDeviceId, client.advertisingId, callback);
    }
}
