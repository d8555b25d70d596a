package com.fyber.fairbid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Allows synchronous code to await for the onServiceConnected callback on ServiceConnection
 */
public final class BinderWaiter implements ServiceConnection {

    /**
     * Capacity is 1, so a second onServiceConnected before take blocks in put.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public boolean bound = false;

    /**
     * Use this after using Context.bindService, blocks the current thread until connected or interrupted
     */
    public IBinder awaitBinder() throws InterruptedException {
        // Allowed once per instance; a second call throws IllegalStateException.
        if (bound) {
            throw new IllegalStateException();
        }
        bound = true;

        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // If put is interrupted, the binder is dropped and awaitBinder keeps waiting.
            binderQueue.put(iBinder);
        } catch (InterruptedException e) {
            Logger.trace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
