package com.velrezo.hrcht5125.user;

/**
 * The log-in screen by phone number.
 */
public class LoginZhActivity extends LoginActivity {

    @Override
    protected boolean byEmail() {
        return false;
    }
}
