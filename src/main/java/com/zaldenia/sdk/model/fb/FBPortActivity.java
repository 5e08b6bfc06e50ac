package com.zaldenia.sdk.model.fb;

/**
 * Facebook activities for portrait screens; the manifest fixes its orientation.
 */
public class FBPortActivity extends FBMainAcitivty {
}
