/*
 * Flattens a Graph "me" JSON object into six strings and writes them back out as flat JSON,
 * lifting the nested picture.data.url into a single "picture" field.
 */
package com.zentetia.mFacebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook user read from the Graph "me" object.
 */
public class MFacebookUser {
    private final String id;
    private final String name;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String pictureUrl;

    /**
     * optString gives "" for a missing key, and the picture chain falls back to "" when either
     * level is absent. No field is ever null, so toJsonString always writes all six keys.
     */
    public MFacebookUser(JSONObject me) {
        id = me.optString("id");
        name = me.optString("name");
        email = me.optString("email");
        firstName = me.optString("first_name");
        lastName = me.optString("last_name");
        JSONObject picture = me.optJSONObject("picture");
        JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
        pictureUrl = pictureData == null ? "" : pictureData.optString("url");
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("picture", pictureUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
