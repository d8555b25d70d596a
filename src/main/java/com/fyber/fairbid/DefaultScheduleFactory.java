package com.fyber.fairbid;

import java.util.concurrent.TimeUnit;

import u3e41.u212c.u3a51.u1913_2;
import u3e41.u212c.u41ef.u7e9;

public final class DefaultScheduleFactory extends u1913_2 implements u7e9<RetryController.RetrySchedule> {

    public static final DefaultScheduleFactory INSTANCE = new DefaultScheduleFactory();

    public DefaultScheduleFactory() {
        super(0);
    }

    @Override
    public RetryController.RetrySchedule invoke() {
        // Builds a new schedule on each call, reading RETRY_INTERVALS as seconds.
        return new RetryController.RetrySchedule(AutoRequestManager.RETRY_INTERVALS, TimeUnit.SECONDS);
    }
}
