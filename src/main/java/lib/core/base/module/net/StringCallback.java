package lib.core.base.module.net;

public interface StringCallback {

    /** The response body, or null when the request failed; called on the main thread. */
    void onResponse(String text);
}
