package com.ralvavan.utils;

import android.util.Patterns;

/**
 * Checks on web values.
 */
public class WebUtils {

    /**
     * @return true when the text has the form of an e-mail address
     */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
