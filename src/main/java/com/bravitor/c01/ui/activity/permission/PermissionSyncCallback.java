/*
 * Decodes device replies during a permission sync and routes them to the activity's handler,
 * choosing message codes by the activity's permissionType of 1, 2 or 3. The time reply restarts
 * the timer before decoding and the lock setting reply cancels it, so the timer runs between the
 * two. Undecodable replies go to onVerifyFail, while other op codes and permission types outside 1
 * to 3 post nothing.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.ui.base.BaseActivity;

class PermissionSyncCallback extends AbsBleCallback {

  final PermissionContentActivity activity;

  PermissionSyncCallback(PermissionContentActivity myBaseActivity,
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
        restartTimer();
        SetNetworkTimeCommand setNetworkTimeCommand = new SetNetworkTimeCommand();
        setNetworkTimeCommand.setData(data);

        if (!setNetworkTimeCommand.decode()) {
          onVerifyFail();
          return;
        }

        // A status of 1 posts 72, 75 or 78 for types 1, 2 and 3; any other status forwards the
        // decoded command as message 5 whatever the type.
        if (setNetworkTimeCommand.getStatus() == 1) {
          if (activity.permissionType == 1) {
            activity.handler.sendEmptyMessage(72);
          } else if (activity.permissionType == 2) {
            activity.handler.sendEmptyMessage(75);
          } else if (activity.permissionType == 3) {
            activity.handler.sendEmptyMessage(78);
          }
        } else {
          activity.handler.obtainMessage(5, setNetworkTimeCommand).sendToTarget();
        }
        break;

      // lock setting reply
      case 3:
        // The timer is cancelled before decoding, so even a lock reply that fails to decode stops
        // it.
        cancelTimer();
        SetLockCommand setLockCommand = new SetLockCommand();
        setLockCommand.setData(data);

        if (!setLockCommand.decode()) {
          onVerifyFail();
          return;
        }

        // Each type has a success code and a failure code: for example, type 2 with status 1 posts
        // 76 and with any other status posts 77, both carrying the decoded command.
        if (activity.permissionType == 1) {
          if (setLockCommand.getStatus() == 1) {
            activity.handler.obtainMessage(73, setLockCommand).sendToTarget();
          } else {
            activity.handler.obtainMessage(74, setLockCommand).sendToTarget();
          }
        } else if (activity.permissionType == 2) {
          if (setLockCommand.getStatus() == 1) {
            activity.handler.obtainMessage(76, setLockCommand).sendToTarget();
          } else {
            activity.handler.obtainMessage(77, setLockCommand).sendToTarget();
          }
        } else if (activity.permissionType == 3) {
          if (setLockCommand.getStatus() == 1) {
            activity.handler.obtainMessage(79, setLockCommand).sendToTarget();
          } else {
            activity.handler.obtainMessage(80, setLockCommand).sendToTarget();
          }
        }
        break;
    }
  }
}
