/*
 * Chat user type that lowercases the username before passing it upward.
 */
package com.hyphenate.cxychatui.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
