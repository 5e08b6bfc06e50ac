/*
 * Checks text against Android's built-in email address pattern; null gives false.
 */
package app.sdk.presenter.common.util;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
