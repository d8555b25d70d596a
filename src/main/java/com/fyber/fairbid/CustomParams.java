package com.fyber.fairbid;

import java.util.Map;

import u3e41.u212c.u3a51.u3e41_2;

public final class CustomParams implements Callback {

    public final Map<String, String> customParams;

    public CustomParams(Map<String, String> customParams) {
        u3e41_2.㳔(customParams, "customParams");
        this.customParams = customParams;
    }

    @Override
    public Map<String, String> getParams() {
        return this.customParams;
    }
}
