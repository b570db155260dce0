/*
 * Gson model used both ways: the constructor fills the email, token and os sent in the request
 * body, while status, message, hotspot_id and hotspot_name are read back from the response.
 */
package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

public class GetUserHotspot {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    /**
     * An int, so a response without hotspot_id leaves 0.
     */
    @SerializedName("hotspot_id")
    private int hotspot_id;
    @SerializedName("hotspot_name")
    private String hotspot_name;
    @SerializedName("email")
    private String email;
    @SerializedName("token")
    private String token;
    @SerializedName("os")
    private String os;

    public GetUserHotspot(String email, String token, String os) {
        this.email = email;
        this.token = token;
        this.os = os;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getHotspot_id() {
        return hotspot_id;
    }

    public String getHotspot_name() {
        return hotspot_name;
    }

    public String getEmail() { return email; }

    public String getToken() {
        return token;
    }
}
