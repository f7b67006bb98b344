/*
 * Base fragment that caches its host activity in onCreate, builds its view through
 * createContentView and calls initData from onActivityCreated. Fragment lifecycle order means
 * activity is set before createContentView runs and the view exists when initData runs; the
 * listener is cleared on detach.
 */
package com.bravitor.c01.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class FragmentBase extends Fragment {
    public Activity activity;

    /**
     * Null until setListener is called and again after onDetach, so callers must make sure it is
     * set before using it.
     */
    protected Listener listener;

    public interface Listener {
        void onCallback();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void initData();

    public abstract View createContentView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
