/*
 * Holds one emergency contact as a phone number and a user name, and treats two contacts as the
 * same person only when their phone numbers match.
 */
package com.bravitor.c01.greendao;

public class EmergencyContact {

    /**
     * 紧急联系人最大个数
     */
    public static final int MAX_COUNT = 2;
    public static final int PHONE_LENGTH = 11;

    private String contact_cellphone;
    private String contact_username;

    @Override
    public boolean equals(Object o) {
        // Names are ignored, so two entries with the same number but different names count as
        // duplicates. If the other contact's number is null, the result is false.
        if (!(o instanceof EmergencyContact)) return false;
        EmergencyContact contact = (EmergencyContact) o;
        final String contact_cellphone = contact.getContact_cellphone();
        if (contact_cellphone == null) return false;
        return contact_cellphone.equals(this.contact_cellphone);
    }

    @Override
    public int hashCode() {
        // Hashes only the phone number to stay in step with equals. A null number hashes to 0.
        return contact_cellphone == null ? 0 : contact_cellphone.hashCode();
    }

    public String getContact_cellphone() {
        return contact_cellphone;
    }

    public String getContact_username() {
        return contact_username;
    }

    public void setContact_cellphone(String contact_cellphone) {
        this.contact_cellphone = contact_cellphone;
    }

    public void setContact_username(String contact_username) {
        this.contact_username = contact_username;
    }
}
