/*
 * Maps server answer codes to string resource ids and resolves them to text through the SDK
 * application. getStringId scans all constants in order, and getCodeType loads the matching text.
 */
package com.zaldenia.sdk;

/**
 * The SDK server's answer codes and the message shown for each. Any constant looks a code up;
 * a code not listed gets COMMON_TYPE's message.
 */
public enum CodeType {

    COMMON_TYPE(0, R.string.sp_code_common),
    TOO_MANY_REQUESTS(429, R.string.sp_code_429),
    NETWORK_ERROR(1000, R.string.sp_network_error),
    SIGN_ERROR(10001, R.string.sp_code_10001),
    ACCESS_TOKEN_ERROR(10008, R.string.sp_login_token_tips),
    ACCOUNT_NOT_EXIST(20001, R.string.sp_code_20001),
    PASSWORD_ERROR(20002, R.string.sp_code_20002),
    ACCOUNT_EXISTS(20003, R.string.sp_code_20003),
    VERIFY_CODE_ERROR(20004, R.string.sp_code_20004),
    EMAIL_BOUND(20005, R.string.sp_code_20005),
    REWARD_RECEIVED(40019, R.string.sp_code_40019),
    INVITE_CODE_ERROR(60001, R.string.sp_code_60001),
    POINTS_NOT_ENOUGH(70011, R.string.sp_code_70011),
    GOODS_SOLD_OUT(70012, R.string.sp_code_70012);

    public final int code;
    public final int stringId;

    CodeType(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;
    }

    /**
     * The receiver is not used: COMMON_TYPE.getStringId(20002) returns PASSWORD_ERROR's id, and
     * 12345 falls back to the common message.
     */
    public int getStringId(int code) {
        for (CodeType type : values()) {
            if (type.code == code) {
                return type.stringId;
            }
        }
        return COMMON_TYPE.stringId;
    }

    public String getCodeType(int code) {
        // Needs the application that SdkApplication sets on SPGameSdk in onCreate.
        return SPGameSdk.GAME_SDK.getApplication().getString(getStringId(code));
    }
}
