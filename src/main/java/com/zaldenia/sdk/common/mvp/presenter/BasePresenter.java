package com.zaldenia.sdk.common.mvp.presenter;

import com.zaldenia.sdk.common.mvp.view.IView;

import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view that hears the answers and the requests still running for it.
 */
public class BasePresenter {

    public IView view;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public BasePresenter(IView view) {
        this.view = view;
    }

    /** Drops the running requests, so a closed screen hears no more answers. */
    public void detach() {
        subscriptions.clear();
    }
}
