/*
 * Shows a two-button layout; the rlCameraTap area posts CodeHolder(0) and the confirm button
 * CodeHolder(1) on the default EventBus, and no data is loaded.
 */
package com.bravitor.c01.scan;

import android.view.View;

import drarolin.com.bravitor.R;

public class ButtonFragment extends FragmentBase {

    @Override
    public void initData() {

    }

    @Override
    public View createContentView() {
        View view = View.inflate(activity, R.layout.fragment_button, null);
        view.findViewById(R.id.rlCameraTap).setOnClickListener(new FirstButtonClickListener(this));
        view.findViewById(R.id.btnConfirm).setOnClickListener(new SecondButtonClickListener(this));

        return view;
    }

}
