/*
 * Serialises a member's id and name into the JSON string that other room members read from the
 * room attributes.
 */
package com.lanlerio.im;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room member's own info, stored as JSON under its user ID as a RongCloud room attribute; the
 * other members read "userName" from it to label their views.
 */
public class UserInfo {

    private final String userId;

    private final String userName;

    public UserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Builds a fresh JSON object on each call. A failed put is only printed, so the string may
     * lack a field instead of throwing. org.json drops a key whose value is null.
     */
    public String getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
