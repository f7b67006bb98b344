/*
 * Runnable posted to the host's UI thread that calls the fragment's dismissProgressDialog again,
 * this time on the main thread.
 */
package com.bravitor.c01.ui.base;

class FragmentDismissProgressRunnable implements Runnable {
    final BaseFragment fragment;

    FragmentDismissProgressRunnable(BaseFragment baseFragment) {
        fragment = baseFragment;
    }

    @Override
    public void run() {
        fragment.dismissProgressDialog();
    }
}
