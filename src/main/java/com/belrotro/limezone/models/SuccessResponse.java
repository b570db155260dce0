/*
 * Holds the one message string that Gson reads from a JSON reply, null when the key is missing.
 */
package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
