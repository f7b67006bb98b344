package com.drarolin.view.library.event;

/**
 * The account's nickname was changed to nickName.
 */
public class NickNameEvent {

    private final String nickName;

    public NickNameEvent(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
