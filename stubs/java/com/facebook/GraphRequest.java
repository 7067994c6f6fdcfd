// Stand-in for the Facebook SDK's Graph request: there is no Graph server here, so every request
// completes with an error response saying so.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;

    private GraphRequest(GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(null, callback);
    }

    /**
     * This stub drops the parameters, unlike the SDK.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        // The callback runs at once on the calling thread, before executeAsync returns, where the
        // SDK calls it later.
        GraphResponse response = new GraphResponse(new FacebookRequestError("No Graph server here"));
        if (objectCallback != null) {
            objectCallback.onCompleted(null, response);
        } else {
            arrayCallback.onCompleted(null, response);
        }
    }
}
