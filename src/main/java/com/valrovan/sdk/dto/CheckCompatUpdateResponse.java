/*
 * Empty reply type with no fields, so a parse into it keeps nothing.
 */
package com.valrovan.sdk.dto;

public class CheckCompatUpdateResponse {
}
