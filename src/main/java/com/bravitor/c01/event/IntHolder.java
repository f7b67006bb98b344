/*
 * Carries one int value, fixed at construction and exposed through a getter.
 */
package com.bravitor.c01.event;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
