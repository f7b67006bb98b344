package drarolin.com.bravitor.utils;

import android.app.Application;

import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.drarolin.net.library.device.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPreferencesTest {

    @Test
    public void settingsMessageIsBuiltFromWhatTheDeviceReportedAndTheUserChanged() {
        Application app = RuntimeEnvironment.getApplication();
        SPreferences device = SPreferences.get(app, "dev1");
        device.saveDeviceInfo(app, GsonUtils.fromJson("{\"deviceId\":\"dev1\",\"ring\":2,\"sound\":3,"
                + "\"person_check\":{\"switch_check\":1,\"alarm_interval_num\":300}}", GetDeviceStatusEntity.class));
        device.saveDeviceRingLightStatus(1);
        SPreferences.get(app).saveDeviceNick("device_nick_namedev1", "Front door");

        SetDeviceSettingEntity setting = SPreferences.get(app).getSettingsInfo(app, "dev1");
        assertEquals("set_device_setting", setting.getCmd());
        assertEquals(2, setting.getRing().getIndex());
        assertEquals(3, setting.getRing().getSound());
        assertEquals(1, setting.getPerson_check().getSwitch_check());
        assertEquals(300, setting.getPerson_check().get_alarm_interval_num());
        assertEquals(1, setting.getPerson_check().getRing_light_switch());
        assertEquals("Front door", setting.getDeviceNickName());
        assertEquals(0, SPreferences.get(app, "dev2").getSettingsInfo(app, "dev2").getRing().getIndex());
    }
}
