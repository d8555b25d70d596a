package com.fyber.fairbid;

import u3e41.u212c.u3a51.u3e41_2;

public final class AdapterException extends Exception {
    public final InitErrorType reason;

    public final String message;

    public AdapterException(InitErrorType reason, String message) {
        super(message);
        u3e41_2.㳔(reason, "reason");
        u3e41_2.㳔(message, "message");
        this.reason = reason;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
