/*
 * Carries the address and two phone numbers passed to the constructor. No setters exist, so the
 * values stay as given and are only read back through the three getters.
 */
package com.bravitor.c01.event;

/**
 * The emergency contact as saved: address and two phone numbers.
 */
public class ContactSaveEvent {
    private String address;
    private String cellphone;
    private String cellphone2;

    public ContactSaveEvent(String address, String cellphone, String cellphone2) {
        this.address = address;
        this.cellphone = cellphone;
        this.cellphone2 = cellphone2;
    }

    public String getAddress() {
        return address;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getCellphone2() {
        return cellphone2;
    }
}
