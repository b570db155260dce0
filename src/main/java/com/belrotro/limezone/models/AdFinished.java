package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

/**
 * Tells the portal which user has seen the ad.
 */
public class AdFinished {
    @SerializedName("username")
    private String username;

    public AdFinished(String username) {
        this.username = username;
    }
}
