/*
 * Checks that DBServer stores downloaded file records once per file number and can mark one of
 * them read.
 */
package drarolin.com.bravitor.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBServerTest {

    /**
     * Builds records that differ only in their file number, so duplicates can be told apart by
     * that number alone.
     */
    private static FileInfoBean file(String number) {
        FileInfoBean bean = new FileInfoBean();
        bean.setFileNumber(number);
        bean.setDev_uid("dev1");
        bean.setUpload_date(1718409600L);
        bean.setSrc_filename("A12-30-45.jpg");
        bean.setUrl("http://127.0.0.1/com/20240615/A12-30-45.jpg");
        bean.setMsg_type("call");
        bean.setFile_type("image");
        bean.setFrom_where("DEV");
        bean.setFrom_id("dev1");
        bean.setHas_read("0");
        return bean;
    }

    @Test
    public void downloadedFilesAreStoredOnceAndMarkedRead() {
        DBServer db = new DBServer(RuntimeEnvironment.getApplication());
        // File 7 comes twice in one batch and file 8 again in a second batch; two rows must
        // remain, so repeats by file number are dropped.
        db.addMultiFileInfo(Arrays.asList(file("7"), file("8"), file("7")));
        db.addMultiFileInfo(Arrays.asList(file("8")));
        // Marks file 8 read, so its has_read goes from "0" to "1".
        db.setFileInfoHasRead("8");

        List<FileInfoBean> stored = db.findAllFileInfo();
        assertEquals(2, stored.size());
        // The checks expect rows in the order first stored: 7 unread, then 8 read.
        assertEquals("0", stored.get(0).getHas_read());
        assertEquals("1", stored.get(1).getHas_read());
        db.close();
    }
}
