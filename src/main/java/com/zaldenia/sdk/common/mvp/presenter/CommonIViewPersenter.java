package com.zaldenia.sdk.common.mvp.presenter;

import app.network.BeanSubscriber;

import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.common.http.Bean;
import com.zaldenia.sdk.common.mvp.view.IView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a request off the main thread and reports its answer to the view on the main thread, with
 * the caller's tag. A 429 (too many requests) only closes the view's dialog.
 */
public class CommonIViewPersenter extends BasePresenter {

    public CommonIViewPersenter(IView view) {
        super(view);
    }

    public <T> void commonIViewReslut(Observable<Bean<T>> observable, final String tag) {
        subscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BeanSubscriber<T>() {
                    @Override
                    public void onSuccessData(int code, String message, T data) {
                        view.onSuccueesData(code, message, data, tag);
                    }

                    @Override
                    public void onCom() {
                        view.onCompleted(tag);
                    }

                    @Override
                    public void onFail(String message, int code) {
                        if (code == CodeType.TOO_MANY_REQUESTS.code) {
                            view.dismissDialog();
                            return;
                        }
                        view.failData(code, message, tag);
                    }
                }));
    }
}
