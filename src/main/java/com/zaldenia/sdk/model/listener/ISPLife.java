package com.zaldenia.sdk.model.listener;

/** Receiver of the SDK lifecycle that the game may register. */
public interface ISPLife {
}
