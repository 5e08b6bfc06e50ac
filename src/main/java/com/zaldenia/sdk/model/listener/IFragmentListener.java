package com.zaldenia.sdk.model.listener;

/** Switches the fragments of the login screen. */
public interface IFragmentListener {
    void openFragment(String tag, String email);

    void closeFragment(String tag);
}
