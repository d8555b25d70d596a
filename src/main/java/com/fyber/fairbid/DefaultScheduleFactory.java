/*
 * Zero-argument function that returns a fresh retry schedule on each call, built from
 * AutoRequestManager.RETRY_INTERVALS in seconds, so the first retry waits 10 seconds and the sixth
 * waits 320.
 */
package com.fyber.fairbid;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultScheduleFactory extends Lambda<RetryController.RetrySchedule> implements Function0<RetryController.RetrySchedule> {

    public static final DefaultScheduleFactory INSTANCE = new DefaultScheduleFactory();

    public DefaultScheduleFactory() {
        super(0);
    }

    @Override
    public RetryController.RetrySchedule invoke() {
        return new RetryController.RetrySchedule(AutoRequestManager.RETRY_INTERVALS, TimeUnit.SECONDS);
    }
}
