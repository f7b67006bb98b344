package com.bravitor.c01.net;

/**
 * The server's reply envelope {code, message}. Every response is first read as this type to get
 * its code; the httpresult models extend it with their data.
 */
public class ApiError {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
