// Stand-in for the Facebook SDK's CallbackManager: dialogs and login report the outcome a test set, else cancel.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private static Object next;

    /** For tests: what the next dialog or login reports (its result, or a FacebookException). */
    public static void setNextResult(Object result) {
        next = result;
    }

    public static <T> void report(FacebookCallback<T> callback, Class<T> resultType) {
        Object result = next;
        if (resultType.isInstance(result)) {
            next = null;
            callback.onSuccess(resultType.cast(result));
        } else if (result instanceof FacebookException) {
            next = null;
            callback.onError((FacebookException) result);
        } else {
            callback.onCancel();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
