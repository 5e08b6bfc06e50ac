package com.zaldenia.sdk.model.listener;

/** Outcome of the role report. */
public interface IRoleInfo {
    void roleInfoSuccessResult();

    void roleinfoFailResult();
}
