/*
 * Timeout listener for capture-setting requests on the cats settings screen. Ticks are only
 * logged. A timeout restores the switches through RefreshSwitchesRunnable.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

/**
 * Countdown callback for capture settings.
 */
class CountdownCallback implements TimeoutTimer.TimeoutListener {

	final CatsSettingActivity catsActivity;

	CountdownCallback(CatsSettingActivity catsActivity) {
		this.catsActivity = catsActivity;
	}

	@Override
	public void onTick2(long millisUntilFinished) {
		// Integer division logs whole seconds. For example, 4500 ms logs 4.
		Logger2.info("Card countdown:" + millisUntilFinished / 1000);
	}

	@Override
	public void onTimeout() {
		// Switch and dialog changes go through runOnUiThread because the timeout may fire off the
		// main thread.
		catsActivity.runOnUiThread(new RefreshSwitchesRunnable(this));
	}
}
