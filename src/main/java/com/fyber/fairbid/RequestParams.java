/*
 * Holds an HTTP request's headers and JSON body.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.http.FairBidHttpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestParams {

    public final Map<String, String> headers;
    public final JSONObject body;

    public RequestParams(Map<String, List<String>> parameters,
                         JSONObject body) {
        // The helper flattens each key's value list into one string, giving one header value per
        // name.
        headers = FairBidHttpUtils.concatenateListIntoString(parameters);
        this.body = body;
    }
}
