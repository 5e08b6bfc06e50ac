package com.zaldenia.sdk.model.listener;

/** The pre-registration reward was granted. */
public interface IReslutReward {
    void reslutSuccess();
}
