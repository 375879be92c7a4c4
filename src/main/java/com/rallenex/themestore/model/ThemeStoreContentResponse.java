package com.rallenex.themestore.model;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Status envelope for a content page; pageNumber is not mapped from JSON and is only set in code.
 */
public class ThemeStoreContentResponse {

    private int pageNumber;
    @a_2
    @c_2(a = "code")
    private int statusCode;
    @a_2
    @c_2(a = "message")
    private String message;
    @a_2
    @c_2(a = "eor")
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
