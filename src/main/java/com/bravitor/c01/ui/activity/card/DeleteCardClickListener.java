/*
 * Dialog button listener that asks the card manager screen to delete the card captured at
 * construction from the device. It does not check which button was pressed.
 */
package com.bravitor.c01.ui.activity.card;

import android.content.DialogInterface;

import com.bravitor.c01.greendao.Card;

class DeleteCardClickListener implements DialogInterface.OnClickListener {
    final CardManagerActivity activity;
    final Card card;

    DeleteCardClickListener(CardManagerActivity cardManagerActivity, Card card) {
        this.activity = cardManagerActivity;
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.deleteCardFromDevice(this.card);
    }
}
