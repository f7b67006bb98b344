/*
 * Decodes the lock's Bluetooth replies for EventFragment and hands each outcome to its handler as
 * a message. Opcode 2 carries the result of setting the time, and opcode 7 carries one event
 * record; other opcodes are ignored.
 */
package com.bravitor.c01.ui.fragment.event;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.EventCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseFragment;

class BleAlarmCallback extends AbsBleCallback {
    final EventFragment fragment;

    BleAlarmCallback(EventFragment fragment, BaseFragment activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void handleCommand(BaseCommand response) {
        if (response == null) {
            return;
        }

        int code = response.getOpCode();
        int[] data = response.getData();
        switch (code) {
            case 2:
                setTime(data);
                break;

            case 7:
                readAlarm(data);
                break;
        }
    }

    /**
     * A reply that fails to decode goes to onVerifyFail. Status 1 sends message 20 after 100 ms;
     * any other status sends 5 with the command.
     */
    private void setTime(int[] data) {
        SetNetworkTimeCommand command = new SetNetworkTimeCommand();
        command.setData(data);
        if (!command.decode()) {
            onVerifyFail();
            return;
        }

        int status = command.getStatus();
        if (status == 1) {
            fragment.handler.sendEmptyMessageDelayed(20, 100);
        } else {
            fragment.handler.obtainMessage(5, command).sendToTarget();
        }
    }

    /**
     * Status 1 passes the event on as message 21. Any other status ends the read: it cancels the
     * timer, closes the dialog and sends 22 with the command.
     */
    private void readAlarm(int[] data) {
        EventCommand command = new EventCommand();
        command.setData(data);

        if (!command.decode()) {
            onVerifyFail();
            return;
        }

        int status = command.getStatus();
        if (status == 1) {
            fragment.handler.obtainMessage(21, command).sendToTarget();
        } else {
            cancelTimer();
            fragment.dismissProgressDialog();
            fragment.handler.obtainMessage(22, command).sendToTarget();
        }
    }
}
