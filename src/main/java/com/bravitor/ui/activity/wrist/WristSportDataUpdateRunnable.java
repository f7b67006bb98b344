/*
 * Applies current sport totals on the UI thread. It stops the timeout timer and dismisses the
 * progress dialog. It shows steps in summaryText, kilometres in timeText and calories in stepText.
 * It then uploads the values and resets the device if one is held.
 */
package com.bravitor.ui.activity.wrist;

class WristSportDataUpdateRunnable implements Runnable {
    final WristSportDataOptionCallback owner;
    final long steps;
    final long distanceMeters;
    final long calories;

    WristSportDataUpdateRunnable(WristSportDataOptionCallback owner, long steps, long distanceMeters, long calories) {
        this.owner = owner;
        this.steps = steps;
        this.distanceMeters = distanceMeters;
        this.calories = calories;
    }

    @Override
    public void run() {
        if (this.owner.activity.timeoutTimer != null) {
            this.owner.activity.timeoutTimer.cancel();
        }
        this.owner.activity.dismissProgressDialog();
        this.owner.activity.summaryText.setText(String.valueOf(steps));
        // Distance arrives in metres, so 1500 shows as 1.5.
        double distanceKm = distanceMeters / 1000.0D;
        this.owner.activity.timeText.setText(String.valueOf(distanceKm));
        this.owner.activity.stepText.setText(String.valueOf(calories));
        // Arguments are passed in the order distance, calories, steps. Narrowing long to int keeps
        // only the low 32 bits, so values above Integer.MAX_VALUE do not survive intact.
        this.owner.activity.uploadSportData((int) distanceMeters, (int) calories, (int) steps);
        if (this.owner.activity.device != null) {
            this.owner.activity.device.reset();
        }
    }
}
