/*
 * Decodes BLE replies for SuperPasswordActivity and posts them to its handler. Opcode 2 is the
 * time-setting reply: with status 1 it resumes the pending step chosen by operationType (1 posts
 * 31, 2 posts 104, 3 posts 43), and with any other status it posts message 5. Opcode 4 is decoded
 * as a PasswordCommand during a sync (32 or 33), or as a SetPasswordCommand during an add (12 or
 * 13) or a delete (44 or 45). A failed decode calls onVerifyFail instead of posting.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.ble.AbsBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * BLE callback of SuperPasswordActivity
 */
class SuperPasswordDeviceCallback extends AbsBleCallback {

  final SuperPasswordActivity passwordActivity;

  SuperPasswordDeviceCallback(SuperPasswordActivity passwordActivity, BaseActivity baseActivity) {
    super(baseActivity);
    this.passwordActivity = passwordActivity;
  }

  @Override
  public void handleCommand(BaseCommand cmd) {
    // A null command is ignored.
    if (cmd == null) {
      return;
    }

    int opCode = cmd.getOpCode();
    int[] data = cmd.getData();

    switch (opCode) {
      case 2:
        SetNetworkTimeCommand setTimeCommand = new SetNetworkTimeCommand();
        setTimeCommand.setData(data);
        boolean success = setTimeCommand.decode();

        if (!success) {
          onVerifyFail();

        } else {
          if (setTimeCommand.getStatus() == 1) {

            // With operationType -1 or any value outside 1 to 3, nothing is posted and the time
            // reply is dropped.
            switch (passwordActivity.operationType) {
              case 1:
                passwordActivity.handler.sendEmptyMessage(31);
                break;
              case 2:
                passwordActivity.handler.sendEmptyMessage(104);
                break;

              case 3:
                passwordActivity.handler.sendEmptyMessage(43);
                break;
            }

          } else {
            // setTimeCommand travels as obj, but message 5 does not read it.
            passwordActivity.handler.obtainMessage(5, setTimeCommand).sendToTarget();
          }
        }
        break;

      // operationType holds one value, so only one of the three decode branches runs for a reply.
      case 4: {
        if (passwordActivity.operationType == 1) {
          PasswordCommand passwordCommand = new PasswordCommand();
          passwordCommand.setData(data);
          boolean pwdSuccess = passwordCommand.decode();

          if (!pwdSuccess) {
            onVerifyFail();

          } else {
            if (passwordCommand.getStatus() == 1) {
              passwordActivity.handler.obtainMessage(32, passwordCommand).sendToTarget();

            } else {
              passwordActivity.handler.obtainMessage(33, passwordCommand).sendToTarget();
            }
          }
        }

        // Status 1 posts the success message with the decoded command; any other status posts the
        // failure message, which turns the result code into text.
        if (passwordActivity.operationType == 2) {
          SetPasswordCommand setPasswordCommand = new SetPasswordCommand();
          setPasswordCommand.setData(data);
          boolean passwordSuccess = setPasswordCommand.decode();

          if (!passwordSuccess) {
            onVerifyFail();

          } else {
            if (setPasswordCommand.getStatus() == 1) {
              passwordActivity.handler.obtainMessage(12, setPasswordCommand).sendToTarget();

            } else {
              passwordActivity.handler.obtainMessage(13, setPasswordCommand).sendToTarget();
            }
          }
        } else if (passwordActivity.operationType == 3) {
          // Delete replies use the same SetPasswordCommand decoding as adds, but go to messages 44
          // and 45.
          SetPasswordCommand setPasswordCommand = new SetPasswordCommand();
          setPasswordCommand.setData(data);
          boolean passwordSuccess = setPasswordCommand.decode();

          if (!passwordSuccess) {
            onVerifyFail();

          } else {
            if (setPasswordCommand.getStatus() == 1) {
              passwordActivity.handler.obtainMessage(44, setPasswordCommand).sendToTarget();

            } else {
              passwordActivity.handler.obtainMessage(45, setPasswordCommand).sendToTarget();
            }
          }
        }

        break;
      }

      // Other opcodes are ignored on this screen.
      default:
        break;
    }

  }

}
