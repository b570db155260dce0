/*
 * Version-check body and reply in one Gson model: the constructor sets os and version for the
 * request, and status and message are read from the answer.
 */
package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

public class VersionCheck {
    @SerializedName("os")
    private String os;

    @SerializedName("version")
    private int version;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public VersionCheck(String os, int version){
        this.os = os;
        this.version = version;
    }
}
