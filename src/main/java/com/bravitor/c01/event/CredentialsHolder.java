/*
 * Carries a username and password string pair, both fixed at construction and readable only
 * through getters.
 */
package com.bravitor.c01.event;

public class CredentialsHolder {
    private String username;
    private String password;

    public CredentialsHolder(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
