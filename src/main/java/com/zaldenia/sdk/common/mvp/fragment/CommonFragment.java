/*
 * Subclasses supply a layout id, an optional presenter, baseInit and a data-loading step. Each
 * time the view is created, the presenter is rebuilt and then the two steps run in order. When the
 * view is destroyed, the presenter's running requests are dropped, so no answer reaches a dead
 * view.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Base of the SDK's fragments: inflates the layout, then creates the presenter (which may be
 * null), runs baseInit and loads the fragment's data. Views passed to setListener report to
 * onClick.
 */
public abstract class CommonFragment<P extends BasePresenter> extends Fragment implements IView, View.OnClickListener {

    public P presenter;
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read after super.onAttach, so this is the hosting activity, kept for subclasses that
        // need an Activity rather than a Context.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        baseInit();
        // Runs after baseInit so the data step can rely on the views and presenter baseInit set
        // up.
        openNetUpdateData();
    }

    public abstract int getLayoutViewId();

    public abstract P createPresenter();

    public abstract void baseInit();

    public abstract void openNetUpdateData();

    public void setListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the subclass's createPresenter returned none.
        if (presenter != null) {
            presenter.detach();
        }
    }
}
