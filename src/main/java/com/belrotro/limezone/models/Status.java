package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

/**
 * The hotspot's status reply. time_left_secs is missing when no session runs.
 */
public class Status {
    @SerializedName("status")
    private String status;

    @SerializedName("time_left_secs")
    private String timeLeftSecs;

    public String getStatus() {
        return status;
    }

    public String getTimeLeftSecs() {
        return timeLeftSecs;
    }
}
