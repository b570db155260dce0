/*
 * Holds the one status string that Gson reads from a JSON reply, null when the key is missing.
 */
package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

public class Logout {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
