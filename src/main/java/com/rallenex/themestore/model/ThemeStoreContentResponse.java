/*
 * Status part of a paged content response. Gson maps "code", "message" and "eor" to fields, and
 * @Expose marks these for a Gson setup that skips unmarked fields. pageNumber has no @Expose and
 * is set through setPageNumber.
 */
package com.rallenex.themestore.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeStoreContentResponse {

    private int pageNumber;
    @Expose
    @SerializedName("code")
    private int statusCode;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * It has a getter but no setter, so only deserialization assigns it.
     */
    @Expose
    @SerializedName("eor")
    private boolean eor;

    public String getMessage() {
        return message;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isEor() {
        return eor;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
