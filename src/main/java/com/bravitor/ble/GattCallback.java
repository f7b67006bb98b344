/*
 * Receives GATT events for one BleDevice and moves it through its connection steps. A connect
 * starts service discovery on connection.gatt, a successful discovery looks up service FEE9 and
 * enables notifications on characteristic 9601, and notifications from 9601 are forwarded to the
 * device callback. Discovery and descriptor-write failures reset SequenceCounter and reconnect
 * while reconnectCount is below 3, then disconnect and report a busy failure. State lives in
 * BleDevice fields such as callback, handler, reconnectCount, mode and disconnectReason. Calls
 * into the callback are posted through connection.handler as small Runnable tasks, and each
 * posting branch creates the handler on first use.
 */
package com.bravitor.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.util.UUID;

class GattCallback extends BluetoothGattCallback {
  final BleDevice connection;

  GattCallback(BleDevice connection) {
    this.connection = connection;
  }

  /**
   * Only notifications from characteristic 9601, the one enabled after discovery, are handled; any
   * other UUID is dropped without a log. With no callback set, the value is logged and discarded.
   */
  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    if (UUID.fromString("00009601-0000-1000-8000-00805f9b34fb").compareTo(characteristic.getUuid()) == 0) {
      Logger2.warn("onCharacteristicChanged: Feature change");
      final byte[] lockData = characteristic.getValue();
      Logger2.warn("onCharacteristicChanged lockData:" + ByteUtils.bytesToHex(lockData));
      if (connection.callback == null) {
        Logger2.error("onCharacteristicChanged callback = null");
      } else {
        if (connection.handler == null) {
          connection.handler = new BleDevice.MainHandler();
        }
        // The value reaches callback.onResponse through the handler rather than on this callback's
        // thread, together with connection.lock as read when the task runs.
        connection.handler.post(new CharacteristicChangedTask(GattCallback.this,lockData));
      }
    }
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    if (status != BluetoothGatt.GATT_SUCCESS) {
      Logger2.warn("onCharacteristicRead " + status);
    } else {
      Logger2.warn("onCharacteristicRead:GATT_SUCCESS");
    }
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    // A failed write resets the sequence counter and calls disconnectByUser before the busy
    // failure is posted.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      Logger2.error("onCharacteristicWrite " + status);
      SequenceCounter.resetSequence();
      connection.disconnectByUser();

      Logger2.error("onCharacteristicWrite onFail");
      if (connection.handler == null) {
        connection.handler = new BleDevice.MainHandler();
      }
      connection.handler.post(new CharacteristicWriteFailTask(GattCallback.this));
    } else {
      Logger2.warn("onCharacteristicWrite:GATT_SUCCESS: Write feature");
    }
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    Logger2.warn("onConnectionStateChange status = " + status + " newState = " + newState);
    switch (newState) {
      case BluetoothGatt.STATE_DISCONNECTED:
        // Teardown order is release the device, close this gatt, reset the sequence counter, then
        // set mode 1, which OtaBleCallback.onResponse treats as the business mode.
        connection.release();
        if (gatt != null) {
          Logger2.info("Callback gatt.close");
          gatt.close();
        }
        SequenceCounter.resetSequence();
        connection.mode = 1;

        // Status 133 retries up to three times, one second apart. The timer restarts first when a
        // callback is set, and the sleep blocks this callback thread.
        if (status == 133) {
          if (connection.callback != null) {
            connection.callback.restartTimer();
          }
          Logger2.error("STATE_DISCONNECTED 133 exception has been disconnected callback");
          // Reconnect operation
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {

          }
          // With reconnectCount 0, 1 or 2 a new attempt is made and counted. A fourth status 133
          // finds 3 and falls through to the normal disconnect reporting below.
          if (connection.reconnectCount < 3) {
            connection.reconnectCount++;
            connection.connectDevice(connection.macAddress);
            return;
          }
        } else if (connection.reconnectCount > 0) {
          // Any other status while a retry is counted reconnects again without changing
          // reconnectCount; only a successful descriptor write in onDescriptorWrite sets it back
          // to 0.
          Logger2.error("STATE_DISCONNECTED exception has been disconnected callback");
          connection.connectDevice(connection.macAddress);
          return;
        }

        // disconnectReason 2 posts a task that calls callback.release(); any other reason posts
        // one that calls callback.resetConnection().
        if (connection.disconnectReason == 2) {
          Logger2.warn("STATE_DISCONNECTED Disconnect Bluetooth callback without closing popup");
          if (connection.handler == null) {
            connection.handler = new BleDevice.MainHandler();
          }
          connection.handler.post(new DisconnectErrorTask(GattCallback.this));
        } else {
          Logger2.warn("STATE_DISCONNECTED Normally disconnected callback");
          if (connection.handler == null) {
            connection.handler = new BleDevice.MainHandler();
          }
          connection.handler.post(new DisconnectTask(GattCallback.this));
        }
        break;
      case BluetoothGatt.STATE_CONNECTED:
        Logger2.warn("STATE_CONNECTED connected");
        // Discovery runs on connection.gatt rather than the gatt argument. connectionState becomes
        // 2 even when that field is null and no discovery starts.
        if (connection.gatt != null) {
          Logger2.warn("Start scanning service");
          connection.gatt.discoverServices();
        } else {
          Logger2.warn("Gatt is null when scanning the service");
        }

        connection.connectionState = 2;
        break;
      default:
        break;
    }

  }

  @Override
  public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    if (status != BluetoothGatt.GATT_SUCCESS) {
      Logger2.warn("onDescriptorRead " + status);
    } else {
      Logger2.warn("onDescriptorRead:GATT_SUCCESS");
    }
  }

  @Override
  public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    if (status != BluetoothGatt.GATT_SUCCESS) {
      Logger2.error("onDescriptorWrite " + status);
      // A failed descriptor write clears descriptorWriteSuccess and retries through reconnect()
      // while reconnectCount is below 3. At 3 it disconnects and posts a busy failure.
      connection.descriptorWriteSuccess = false;
      SequenceCounter.resetSequence();
      if (connection.reconnectCount < 3) {
        connection.reconnect();
      } else {
        connection.disconnectByUser();
        Logger2.error("onDescriptorWrite onFail");
        if (connection.handler == null) {
          connection.handler = new BleDevice.MainHandler();
        }
        connection.handler.post(new DescriptorWriteFailTask(GattCallback.this));
      }
    } else {
      Logger2.warn("onDescriptorWrite:Write description success");
      connection.descriptorWriteSuccess = true;
      // Restore count
      if (connection.reconnectCount > 0) {
        connection.reconnectCount = 0;
      }
    }
  }

  @Override
  public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    Logger2.warn("onReadRemoteRssi:" + rssi);
  }

  @Override
  public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    Logger2.warn("onReliableWriteCompleted");
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    // Discovery failure follows the same retry rule as a failed descriptor write: reconnect below
    // 3 counted attempts, otherwise disconnect and post a busy failure.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      Logger2.error("onServicesDiscovered " + status);
      SequenceCounter.resetSequence();
      if (connection.reconnectCount < 3) {
        connection.reconnect();
      } else {
        connection.disconnectByUser();
        Logger2.error("onServicesDiscovered onFail");
        if (connection.handler == null) {
          connection.handler = new BleDevice.MainHandler();
        }
        connection.handler.post(new ServicesDiscoveredTask(GattCallback.this));
      }
    } else {
      Logger2.warn("onServicesDiscovered: Discovery service");
      // getService returns null when the device lacks this service, and that null is stored and
      // passed on to enableNotification as it is.
      connection.gattService = gatt.getService(UUID.fromString("0000FEE9-0000-1000-8000-00805f9b34fb"));
      connection.enableNotification(connection.gattService, UUID.fromString("00009601-0000-1000-8000-00805f9b34fb"));
    }
  }
}
