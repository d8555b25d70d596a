/*
 * Runs SDK connect attempts through a small state machine guarded by one ReentrantLock. From IDLE,
 * connect calls doConnect. A one-shot observer on SdkObservables.connectResult starts a RetryTask
 * if that attempt fails. RetryTask keeps calling doConnect with growing delays until it succeeds,
 * cannot start, or is cancelled. A connectivity broadcast or a new request signals the condition
 * and cuts a delay short. Requests that arrive while busy replace pendingRequest, which getRequest
 * later promotes. Queued listeners are told the next result exactly once.
 */
package com.tapjoy.internal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tapjoy.TJConnectListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ConnectManager {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    /**
     * Holds a State constant. It is volatile so that reads outside the lock see the latest value;
     * writes go through setState under the lock.
     */
    public volatile int state = State.IDLE;
    private final LinkedList<TJConnectListener> listeners = new LinkedList<TJConnectListener>();
    public ConnectRequest request;
    /**
     * Only the newest request made while busy is kept. It becomes the current request on the next
     * getRequest.
     */
    private ConnectRequest pendingRequest;
    public RetryTask retryTask;
    /**
     * Delay in milliseconds for the next retry wait. It resets to 1000 and grows fourfold after
     * each failed retry.
     */
    public long retryDelay = 1000;

    public final boolean connect(Context context, String sdkKey, Hashtable<String, Object> parameters, TJConnectListener listener) {
        lock.lock();
        try {
            if (listener != null)
                listeners.addLast(ListenerProxy.wrap(listener, TJConnectListener.class));
            ConnectRequest request = new ConnectRequest(context, sdkKey, parameters);
            switch(this.state) {
            // FAILED means the retry loop is sleeping in awaitRetry. resetDelay signals it awake
            // so it retries now with the new request.
            case State.FAILED:
                pendingRequest = request;
                resetDelay();
                break;
            // A running attempt or retry loop picks up pendingRequest through getRequest on its
            // next doConnect.
            case State.WAITING:
            case State.CONNECTING:
                pendingRequest = request;
                break;
            case State.CONNECTED:
                dispatchConnectResult(true);
                break;
            case State.IDLE:
                this.request = request;
                // The observer is registered before doConnect so it cannot miss the result, and it
                // removes itself after the first one. A failure hands further attempts to a
                // RetryTask, but only if the request has a context.
                SdkObservables.connectResult.addObserver(new Observer() {
                    @Override
                    public final void update(Observable obs, Object data) {
                        SdkObservables.connectResult.deleteObserver(this);
                        if (!Boolean.TRUE.equals(data)) {
                            ConnectRequest request = ConnectManager.this.request;
                            if (request != null && request.context != null) {
                                retryTask = new RetryTask();
                                retryTask.start();
                            }
                        }
                    }
                });
                // If doConnect returns false, no attempt started. Queued listeners are dropped
                // without a callback, and the state stays IDLE.
                if (doConnect(request.context, request.sdkKey, request.parameters, new TJConnectListener() {
                    @Override
                    public final void onConnectSuccess() {
                        setState(State.CONNECTED);
                        dispatchConnectResult(true);
                    }
                    @Override
                    public final void onConnectFailure() {
                        dispatchConnectResult(false);
                    }
                })) {
                    setState(State.CONNECTING);
                } else {
                    listeners.clear();
                    return false;
                }
                break;
            // An unrecognised state value is reset to IDLE, and the call is refused.
            default:
                setState(State.IDLE);
                return false;
            }
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Returns whether an attempt was started. RetryTask passes a null listener and reads the
     * outcome from SdkObservables.connectResult instead.
     */
    public abstract boolean doConnect(Context context, String sdkKey, Hashtable<String, Object> parameters, TJConnectListener listener);

    public final void setState(int value) {
        lock.lock();
        try {
            state = value;
        } finally {
            lock.unlock();
        }
    }

    public final ConnectRequest getRequest() {
        lock.lock();
        try {
            ConnectRequest pendingRequest = this.pendingRequest;
            if (pendingRequest != null) {
                this.request = pendingRequest;
                this.pendingRequest = null;
            }
            return this.request;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Listeners are copied and cleared under the lock, then called outside it. Each listener
     * therefore hears one result, and a listener added during the callbacks waits for the next
     * result. With no listeners queued, nothing happens.
     */
    public final void dispatchConnectResult(boolean success) {
        ArrayList<TJConnectListener> listenerClones;
        lock.lock();
        try {
            if (listeners.size() == 0)
                return;
            listenerClones = new ArrayList<TJConnectListener>(listeners);
            listeners.clear();
        } finally {
            lock.unlock();
        }
        for (TJConnectListener l : listenerClones) {
            if (success)
                l.onConnectSuccess();
            else
                l.onConnectFailure();
        }
    }

    /**
     * signal wakes at most one thread waiting in awaitRetry.
     */
    public final void resetDelay() {
        lock.lock();
        try {
            retryDelay = 1000;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    // Sleeps for the backoff delay; an early signal (e.g. a connectivity change) resets the delay
    public final boolean awaitRetry(long delay) {
        // State is FAILED while sleeping, so a concurrent connect knows to call resetDelay. A
        // signal that arrives before the timeout also puts retryDelay back to 1000. Every path
        // returns false and leaves the state at WAITING.
        lock.lock();
        try {
            setState(State.FAILED);
            if (condition.await(delay, TimeUnit.MILLISECONDS))
                retryDelay = 1000;
        } catch (InterruptedException e) {
            return false;
        } finally {
            setState(State.WAITING);
            lock.unlock();
        }
        return false;
    }

    public static void notifyListeners(ConnectManager connectManager, boolean success) {
        connectManager.dispatchConnectResult(success);
    }

    public static final class State {
        public static final int IDLE = 1;
        public static final int CONNECTING = 2;
        public static final int WAITING = 3;
        public static final int FAILED = 4;
        public static final int CONNECTED = 5;

        /**
         * getValues hands out a clone, so callers cannot change this array.
         */
        private static final int[] VALUES = {IDLE, CONNECTING, WAITING, FAILED, CONNECTED};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected State() {
        }
    }

    public final class RetryTask extends LifecycleTask {
        private Context context;
        private boolean connected;
        private boolean cancelled;

        /**
         * Any connectivity change calls resetDelay, which wakes a sleeping retry and makes the
         * next wait 1000 ms.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                resetDelay();
            }
        };

        @Override
        public final void onRetryReady() {
            setState(State.WAITING);
        }

        @Override
        public final void onStopped() {
            // The shared retryTask slot is cleared only if it still points to this task. Dropping
            // WAITING back to IDLE lets a later connect start a fresh attempt.
            if (retryTask == this)
                retryTask = null;
            if (ConnectManager.this.state == State.WAITING)
                ConnectManager.this.setState(State.IDLE);
        }

        @Override
        public final void run() {
            // The context is kept from the first getRequest, so the receiver is unregistered from
            // the same context it was registered on.
            context = getRequest().context;

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, intentFilter);
            try {
                while (!cancelled) {
                    // Each loop uses a new latch and a new one-shot observer, added before
                    // doConnect so the result cannot be missed.
                    final CountDownLatch connectLatch = new CountDownLatch(1);
                    SdkObservables.connectResult.addObserver(new Observer() {
                        @Override
                        public final void update(Observable obs, Object data) {
                            SdkObservables.connectResult.deleteObserver(this);
                            connected = Boolean.TRUE.equals(data);
                            connectLatch.countDown();
                        }
                    });
                    ConnectRequest request = getRequest();
                    // If doConnect cannot start an attempt, waiting listeners are told of the
                    // failure and the loop ends.
                    if (!doConnect(request.context, request.sdkKey, request.parameters, null)) {
                        notifyListeners(ConnectManager.this, false);
                        return;
                    }
                    try {
                        connectLatch.await();
                    } catch (InterruptedException e) {
                    }
                    if (connected) {
                        setState(State.CONNECTED);
                        notifyListeners(ConnectManager.this, true);
                        return;
                    } else {
                        notifyListeners(ConnectManager.this, false);
                    }
                    // Exponential backoff, capped at one hour
                    long delay = Math.max(retryDelay, 1000);
                    // Worked example: starting from 1000, the waits are 1000, 4000, 16000, 64000,
                    // 256000 and 1024000 ms. After that, min caps retryDelay at 3600000, so every
                    // later wait is one hour.
                    retryDelay = Math.min(delay << 2, 3600000);
                    awaitRetry(delay);
                }
            } finally {
                // The receiver is unregistered in finally, so it is removed on success, on a
                // failed start, and after cancellation.
                unregisterReceiver();
            }
        }

        private void unregisterReceiver() {
            context.unregisterReceiver(receiver);
        }

        @Override
        public final void cancel() {
            // resetDelay wakes the sleep so the loop checks cancelled without waiting out the
            // delay.
            cancelled = true;
            resetDelay();
        }
    }

    public final class ConnectRequest {
        public final Context context;
        public final String sdkKey;
        public final Hashtable<String, Object> parameters;

        public ConnectRequest(Context context, String sdkKey, Hashtable<String, Object> parameters) {
            // The application context is preferred: an Application is kept as is, and otherwise
            // getApplicationContext is used. If that returns null, the original context is used,
            // and a null context stays null.
            Context appContext = context != null ? context instanceof Application ? context : context
                    .getApplicationContext() : null;
            this.context = appContext != null ? appContext : context;
            this.sdkKey = sdkKey;
            this.parameters = parameters;
        }
    }
}
