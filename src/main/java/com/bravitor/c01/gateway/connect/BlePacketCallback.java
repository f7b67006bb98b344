/*
 * Handles Bluetooth replies from a lock during narrow-band registration and reports outcomes to
 * the owning NbRegisterFragment. Packets are decoded and gathered by DatagramAssembler until the
 * last index arrives, then decrypted. The seed key feeds the key exchange while no callback key
 * exists; the callback key is used afterwards. After a successful exchange the reply triggers
 * login, and other commands go to handleCommand. Failure handlers update the owner's result only
 * while it is attached and always call deleteNarrowBand.
 */
package com.bravitor.c01.gateway.connect;

import android.text.TextUtils;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDatagram;
import com.bravitor.ble.DatagramAssembler;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

class BlePacketCallback extends AbsBleCallback {

  final NbRegisterFragment owner;

  BlePacketCallback(NbRegisterFragment owner, BaseFragment fragment) {
    super(fragment);
    this.owner = owner;
  }

  @Override
  public void onResponse(byte[] value, Lock lock) {

    // Replies shorter than four bytes are dropped before decoding.
    if (value.length < 4) {
      Logger2.error("onBusinessResponse value length = " + value.length);
      return;
    }

    int[] dataInts = ByteUtils.bytesToInts(value);

    BleDatagram recDatagram = new BleDatagram(dataInts);

    boolean result = recDatagram.decode();
    if (!result) {
      Logger2.error("onBusinessResponse BLEDatagram.decode = " + result);
      return;
    }

    // A type 2 datagram is not assembled; it is forwarded at once as a FifthLockHolder event.
    if (recDatagram.getType() == 2) {
      EventBus.getDefault().post(new FifthLockHolder(lock));
      return;
    }

    int index = recDatagram.getIndex();
    int count = recDatagram.getTotal();

    Logger2.warn("onNotify receives the index of the package:" + index
        + " Total number of packages:" + count);

    // Indices run from 0 up to and including the total, so total 2 means packets 0, 1 and 2, and a
    // buffer sized 2 + 1 = 3. Packet 0 starts a new buffer, and only the packet whose index equals
    // the total triggers assembly.
    if (index == 0) {
      DatagramAssembler.beginPayload(count + 1);
    }

    DatagramAssembler.appendPacket(recDatagram);

    if (index == count) {

      Logger2.warn("The last package");

      //收到的所有包都拼接组合并解密和校验

      BaseCommand command = DatagramAssembler.assemblePackage();
      if (command == null) {
        Logger2.error("onNotify组包时command = null");
        return;
      }

      int[] completeValue = command.getSendData();
      Logger2.warn(
          "Complete encrypted data after grouping:"
              + Arrays.toString(completeValue));
      byte[] completeBytes = ByteUtils.intsToBytes(completeValue);
      // Whether a callback key exists selects the phase: with none, this reply belongs to the key
      // exchange; with one, it is a business reply.
      byte[] orgKey = AesUtils.getCallbackKey();
      if (orgKey == null) {
        checkRootKey(recDatagram, lock);
        Logger2.info("Key interaction process");
        byte[] realKey = AesUtils.getSeed();
        byte[] exchangeData = AesUtils.decrypt(realKey, completeBytes);
        if (exchangeData == null || exchangeData.length == 0) {
          onDecryptFail();
          return;
        }
        Logger2.warn("After the door lock return key is decrypted");
        BleCommands.exchangeRandomKeys(exchangeData);
      } else {
        Logger2.info("Take business process");
        //回调数据用随机密钥解密
        byte[] comBytes = AesUtils.decrypt(orgKey, completeBytes);
        if (comBytes == null || comBytes.length == 0) {
          onDecryptFail();
          return;
        }
        Logger2.warn("Decrypted data length:" + comBytes.length);
        command.setData(ByteUtils.bytesToInts(comBytes));
        boolean result2 = command.decode();
        if (!result2) {
          onVerifyFail();
          return;
        }

        // Opcode 0 acknowledges the key exchange. Status 1 starts the countdown and logs in with
        // the lock user's uid, or with the session user id when the lock has no user. Any other
        // status counts as a connection failure.
        if (command.getOpCode() != 0) {
          handleCommand(command);
        } else {

          if (command.getStatus() != 1) {
            Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
            onConnectFail();
            return;
          }

          Logger2.info("The key interaction is successful, and the login package is sent");

          startCountdown();

          User user = lock.getUser();
          if (user == null) {
            Logger2.error("When logging in, the user of the current door lock is null. By default, the uid of the current login account is used");
            BleCommands.login(UserSession.getUserId());
          } else {
            BleCommands.login(user.getUid());
          }
        }
      }
    } else {
      Logger2.info("In the package...");
    }
  }

  /**
   * Results are posted only while the owner is attached, since reading its resources needs a
   * context; deleteNarrowBand runs either way.
   */
  @Override public void onConnectFail() {
    if (owner.isAdded()) {
      owner.updateResult(false, owner.getResources().getString(R.string.lock_ihub_connect_fail));
    }

    owner.deleteNarrowBand();
  }

  @Override public void onVerifyFail() {
    // Unlike connect and busy failures, a verification failure also cancels the timer and
    // disconnects the owner's device when there is one.
    cancelTimer();
    if (owner.isAdded()) {
      owner.updateResult(false, owner.getResources().getString(R.string.lock_ble_verify_exception));
    }

    owner.deleteNarrowBand();
    if (owner.device != null) {
      owner.device.disconnect();
    }
  }

  @Override
  public void onBusyFail() {
    if (owner.isAdded()) {
      owner.updateResult(false, owner.getResources().getString(R.string.lock_ihub_connect_fail));
    }

    owner.deleteNarrowBand();
  }

  @Override
  public void onTimeout() {
    if (owner.isAdded()) {
      owner.updateResult(false, owner.getResources().getString(R.string.lock_bind_time_out));
    }

    owner.deleteNarrowBand();
    if (owner.device != null) {
      owner.device.disconnect();
    }
  }

  /**
   * Opcode 1 is re-decoded as a LoginCommand, and opcode 9 picks a handler message from the
   * owner's state; other opcodes do nothing.
   */
  @Override
  public void handleCommand(BaseCommand command) {

    if (command == null) {
      return;
    }

    int opCode = command.getOpCode();
    command.getData();

    switch (opCode) {
      case 1:
        LoginCommand loginCommand = new LoginCommand();
        loginCommand.setData(command.getData());

        boolean result = loginCommand.decode();
        if (!result) {
          onVerifyFail();
          return;
        }

        // On success the timer restarts. Password and user name must be neither empty nor the
        // fifteen-zero string; otherwise a failure is shown and nothing is saved.
        if (loginCommand.getStatus() == 1) {

          restartTimer();

          int battery = loginCommand.getLoginStatus();

          String password = loginCommand.getPassword();
          String userName = loginCommand.getUserName();
          if (TextUtils.isEmpty(password)
              || "000000000000000".equals(password)
              || TextUtils.isEmpty(userName)
              || "000000000000000".equals(userName)) {

            //异常处理
            if (owner.isAdded()) {
              owner.updateResult(false,
                  owner.getResources().getString(R.string.narrow_band_register_failure_and_try_again));
            }

            return;
          }

          // These fields are stored on the owner's lock and posted as a LockHolder event.
          // Password, user name and the owner's input code then go to registerNarrowBand.
          owner.lock.setBattery("" + battery);
          owner.lock.setNb_imei(password);
          owner.lock.setNb_imsi(userName);
          owner.lock.setZb_mac(loginCommand.getSerialNumber());

          EventBus.getDefault().post(new LockHolder(owner.lock));

          //上报信息
          owner.registerNarrowBand(password, userName, owner.inputCode);
        } else {
          // A failed login cancels the timer and disconnects the application-wide device. Result
          // codes 2 and 3 raise a FifthLockHolder event; any other code shows its mapped message.
          cancelTimer();
          BaseApplication.getDevice().disconnect();

          int errorCode = loginCommand.getResult();
          if (errorCode == 2
              || errorCode == 3) {
            EventBus.getDefault().post(new FifthLockHolder(owner.lock));
          } else {
            owner.showToastById(LoginCommand.getErrorRes(errorCode));
          }
        }
        break;

      case 9:
        // Status 1 sends 93 in state 1 or 102 in state 2; any other status sends 94 or 103. In any
        // other state no message is sent.
        if (command.getStatus() == 1) {
          if (owner.state == 1) {
            owner.handler.sendEmptyMessage(93);
          } else if (owner.state == 2) {
            owner.handler.sendEmptyMessage(102);
          }
        } else {
          if (owner.state == 1) {
            owner.handler.sendEmptyMessage(94);
          } else if (owner.state == 2) {
            owner.handler.sendEmptyMessage(103);
          }
        }
        break;
    }
  }
}
