/*
 * Request body for phone verification; the constructor sets every field, and Gson writes them
 * under snake_case names with the country code and phone number as JSON numbers.
 */
package com.belrotro.limezone.models;

import com.google.gson.annotations.SerializedName;

public class Verify {
    @SerializedName("action")
    private String action;

    @SerializedName("country_code")
    private int countryCode;

    @SerializedName("phone_number")
    private long phoneNumber;

    @SerializedName("verification_code")
    private String verificationCode;

    public Verify(String action, int countryCode, long phoneNumber, String verificationCode) {
        this.action = action;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }
}
