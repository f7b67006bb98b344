/*
 * Posted by LoadingDialogFragment after a 200 ms delay to start its spinner, reading the
 * fragment's spinnerView and rotateAnimation fields when it runs.
 */
package com.bravitor.customview;

class StartAnimationRunnable implements Runnable{

    final LoadingDialogFragment owner;

    StartAnimationRunnable(LoadingDialogFragment ldf) {
        owner = ldf;
    }

    @Override
    public void run() {
        if(owner.rotateAnimation != null) {
            owner.spinnerView.startAnimation(owner.rotateAnimation);
        }else{
            owner.spinnerView.setAnimation(owner.rotateAnimation);
            owner.spinnerView.startAnimation(owner.rotateAnimation);
        }
    }
}
