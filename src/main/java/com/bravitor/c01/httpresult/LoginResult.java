/*
 * ApiError response whose data is the logged-in User, exposed without a setter.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.User;

public class LoginResult extends ApiError {

    private User data;

    public User getData() {
        return data;
    }

}
