/*
 * Holds the four device fields sent with every event and renders them as a String.format template
 * whose single %s, inside the "cmd" object, takes the command. Every field starts as an empty
 * string, so a field that is never set still appears as "" in the JSON.
 */
package com.zentetia.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user that ServerDot's events are sent for.
 */
public class DotUser {
    private String appVersion = "";
    private String osVersion = "";
    private String deviceModel = "";
    private String deviceId = "";

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The user's fields as a JSON object with one %s inside the "cmd" object, where the command
     * goes; a % in a field is escaped for String.format.
     */
    public String toJsonString() {
        JSONObject user = new JSONObject();
        try {
            user.put("appVersion", appVersion);
            user.put("osVersion", osVersion);
            user.put("deviceModel", deviceModel);
            user.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Doubling each % stops a later String.format from reading a field's percent sign as a
        // conversion: a model named 5%A becomes 5%%A here and turns back into 5%A after
        // formatting.
        return "{\"user\":" + user.toString().replace("%", "%%") + ",\"cmd\":{%s}}";
    }
}
