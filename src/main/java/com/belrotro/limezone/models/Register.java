package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

/**
 * Sent as the RegisterService body, and Gson reads the reply's status and message into the same
 * class. Without a chosen gender the field stays null and is left out of the JSON.
 */
public class Register {
    @SerializedName("fname")
    private String fname;

    @SerializedName("lname")
    private String lname;

    @SerializedName("phone")
    private String phone;

    @SerializedName("gender")
    private String gender;

    @SerializedName("password")
    private String password;

    @SerializedName("hwid")
    private String hwid;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public Register(String fname, String lname, String phone, String gender, String password, String hwid) {
        this(fname, lname, phone, password, hwid);
        this.gender = gender;
    }

    public Register(String fname, String lname, String phone, String password, String hwid) {
        this.fname = fname;
        this.lname = lname;
        this.phone = phone;
        this.password = password;
        this.hwid = hwid;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
