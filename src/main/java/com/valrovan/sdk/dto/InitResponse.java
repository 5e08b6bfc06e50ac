/*
 * Reply to /sdk/init; Gson copies the reply's data field into data.
 */
package com.valrovan.sdk.dto;

import com.valrovan.sdk.vo.InitResult;

public class InitResponse {

    public InitResult data;
}
