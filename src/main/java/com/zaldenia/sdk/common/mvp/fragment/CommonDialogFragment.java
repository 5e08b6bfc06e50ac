/*
 * Fragments subclass this with a layout id, an init step and an optional presenter. The presenter
 * lives from view creation to view destruction, when its running requests are dropped.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;

/**
 * Base of the SDK's dialogs: inflates the content into rootView, then creates the presenter and
 * runs init, when the dialog already exists.
 */
public abstract class CommonDialogFragment<P extends BasePresenter> extends DialogFragment {

    public P presenter;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        rootView = inflater.inflate(getContentView(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is made before init so init can already send requests through it.
        presenter = createPresenter();
        init();
    }

    public abstract int getContentView();

    public abstract void init();

    public abstract P createPresenter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // createPresenter may return null for a dialog without requests.
        if (presenter != null) {
            presenter.detach();
        }
    }
}
