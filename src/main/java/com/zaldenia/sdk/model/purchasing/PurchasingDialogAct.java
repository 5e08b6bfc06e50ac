package com.zaldenia.sdk.model.purchasing;

/**
 * The purchasing flow in a dialog, opened for pay states other than 0 with that state as its pay
 * type.
 */
public class PurchasingDialogAct extends PurchasingActivity {
}
