package com.drarolin.view.library.event;

/**
 * The account's avatar was changed; avatar is its path or url.
 */
public class UserIconEvent {

    private final String avatar;

    public UserIconEvent(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
