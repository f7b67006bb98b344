/*
 * Hosts a preferences fragment for one device and, when the fragment reports a commit, pushes that
 * device's stored settings over MQTT and closes. onCreate resolves the device id from Intent
 * extras and hands it to the fragment as its "deviceId" argument. The fragment calls back through
 * OnCommitClick, which reads the settings back from SPreferences under the same id, so both sides
 * rely on that one id.
 */
package drarolin.com.bravitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.OnCommitClickListener;
import drarolin.com.bravitor.utils.SPreferences;

public class HumanActivity extends BaseActivity implements OnCommitClickListener {

    /**
     * Kept so OnCommitClick can detach it before the activity finishes.
     */
    private PrefsHumanFragment mHumanFragment;
    private GetDeviceStatusEntity mDeviceSettings;
    private DeviceEntity mBindDevice;
    private String mDeviceId;

    // 推送所有配置参数
    private void publish() {
        SetDeviceSettingEntity settingsInfo =
                SPreferences.get(this, mDeviceId).getSettingsInfo(this, mDeviceId);
        settingsInfo.setClientId(MqttManager.getInstance(
                this).getClientId());
        String json = GsonUtils.toJson(settingsInfo);
        MqttManager.getInstance(getApplicationContext()).
                publish(MqttUtils.getAppPubAllTopic(mDeviceId), json, false, 2);
    }

    @Override
    public void OnCommitClick() {
        Logger.ee("OnCommitClick");
        if (mHumanFragment != null && mHumanFragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(mHumanFragment).commit();
        }
        // An offline device only triggers a warning toast; the settings are still published below
        // and the screen still closes.
        if (mBindDevice != null && !mBindDevice.isDeviceOnline()) {
            Toast.makeText(this, getResources().getString(R.string.device_offline), Toast.LENGTH_SHORT)
                    .show();
        }
        publish();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_human);
        // The "device_uid" extra carries the settings entity and "device_status" the bound device;
        // at least one must be present for the next line to find an id.
        mDeviceSettings = (GetDeviceStatusEntity) getIntent().getSerializableExtra("device_uid");
        mBindDevice = (DeviceEntity) getIntent().getSerializableExtra("device_status");
        Logger.ii("HumanActivity onCreate mDeviceSettings:" + mDeviceSettings + " mBindDevice:" + mBindDevice);
        // The settings entity takes priority; only when it is absent does the id come from the
        // bound device's binding data.
        mDeviceId = mDeviceSettings == null ? mBindDevice.getBindDeviceData().getDev_uid() : mDeviceSettings.getDeviceId();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mHumanFragment = new PrefsHumanFragment();
        mHumanFragment.setOnCommitClickListener(this);
        Bundle mapInfoBundle = new Bundle();
        mapInfoBundle.putString("deviceId", mDeviceId);
        mHumanFragment.setArguments(mapInfoBundle);
        // replace rather than add, so whatever already sits in the container is swapped out
        // instead of stacked under a second copy.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, mHumanFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Logger.ee("PrefsSettingsFragment onOptionsItemSelected back");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
