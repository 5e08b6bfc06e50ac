package com.zaldenia.sdk.model.pointsmall;

/**
 * Points mall home for portrait screens; the manifest fixes its orientation.
 */
public class PointsMallProtActivity extends PointsMallActivity {
}
