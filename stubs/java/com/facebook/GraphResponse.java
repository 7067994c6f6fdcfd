// Stand-in for the Facebook SDK's Graph response; the stand-in only makes error responses.
package com.facebook;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public HttpURLConnection getConnection() {
        return null;
    }

    public JSONObject getJSONObject() {
        return null;
    }
}
