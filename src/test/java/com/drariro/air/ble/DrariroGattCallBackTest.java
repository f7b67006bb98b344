package com.drariro.air.ble;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrariroGattCallBackTest {

    private Parser started;

    @Test
    public void bandSdkDoesNotStartWithoutItsLicence() {
        BluetoothDevice band = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(band);
        new DrariroGattCallBack(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSdkInitOver(Parser parser) {
                started = parser;
            }
        }.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        assertNull(started);
    }
}
