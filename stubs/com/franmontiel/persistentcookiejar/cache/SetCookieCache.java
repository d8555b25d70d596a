package com.franmontiel.persistentcookiejar.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/** Part of the PersistentCookieJar replacement: the cookies in memory, one per name, domain and path. */
public class SetCookieCache {

    public final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }
}
