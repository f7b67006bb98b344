/*
 * Decodes device replies during password sync and turns each one into a message on the activity's
 * handler. A time reply with status 1 posts message 43, and any other status forwards the decoded
 * command as message 5. A password reply stops the timer, closes the loading dialog and posts 44
 * on status 1 or 45 otherwise. Replies that fail to decode go to onVerifyFail and post nothing,
 * and other op codes are ignored.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class PasswordSyncCallback extends AbsBleCallback {

  final TimesPasswordContentActivity activity;

  PasswordSyncCallback(TimesPasswordContentActivity myBaseActivity,
      BaseActivity baseActivity) {
    super(baseActivity);
    this.activity = myBaseActivity;
  }

  @Override public void handleCommand(BaseCommand command) {
    if (command == null) {
      return;
    }
    int opCode = command.getOpCode();
    int[] data = command.getData();

    switch (opCode) {
      // time reply
      case 2:
        SetNetworkTimeCommand timeCommand = new SetNetworkTimeCommand();
        timeCommand.setData(data);

        if (!timeCommand.decode()) {
          onVerifyFail();
          return;
        }

        if (timeCommand.getStatus() == 1) {
          activity.handler.sendEmptyMessage(43);
        } else {
          activity.handler.obtainMessage(5, timeCommand).sendToTarget();
        }
        break;

      // password reply
      case 4:
        SetPasswordCommand passwordCommand = new SetPasswordCommand();
        passwordCommand.setData(data);

        if (!passwordCommand.decode()) {
          onVerifyFail();
          return;
        }

        // Only the password reply cancels the timer and closes the dialog; the time reply leaves
        // both in place.
        cancelTimer();
        activity.dismissLoadingDialog();

        if (passwordCommand.getStatus() == 1) {
          activity.handler.obtainMessage(44, passwordCommand).sendToTarget();
        } else {
          activity.handler.obtainMessage(45, passwordCommand).sendToTarget();
        }
        break;
    }
  }
}
