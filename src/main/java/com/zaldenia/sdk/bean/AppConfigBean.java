package com.zaldenia.sdk.bean;

/**
 * The app configuration ConfigManager holds; nothing in the SDK sets or reads a value of it yet.
 */
public class AppConfigBean {
}
