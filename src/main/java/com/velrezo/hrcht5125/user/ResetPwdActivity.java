package com.velrezo.hrcht5125.user;

/**
 * The account password change where the language is "zh": the same screen as ChangepwdActivity.
 */
public class ResetPwdActivity extends ChangepwdActivity {
}
