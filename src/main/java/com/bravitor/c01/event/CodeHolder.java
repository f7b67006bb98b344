/*
 * Carries one int code, fixed at construction and exposed through a getter.
 */
package com.bravitor.c01.event;

public class CodeHolder {
    private int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
