/*
 * Gson model for the login answer returned by LoginService; status, mac and error come from the
 * response, while username and password are set only through the constructor and have no getters.
 */
package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

public class Login {
    @SerializedName("status")
    private String status;

    @SerializedName("mac")
    private String mac;

    @SerializedName("error")
    private String error;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public String getStatus() {
        return status;
    }

    public String getMac() {
        return mac;
    }

    public String getError() {
        return error;
    }

    public Login(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
