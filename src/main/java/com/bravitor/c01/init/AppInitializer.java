package com.bravitor.c01.init;

import com.bravitor.c01.util.FileUtil2;

import java.io.File;

/**
 * Creates the app's folders (audio, log, OTA) once storage may be used; File.mkdir callers
 * elsewhere rely on their parents existing.
 */
public class AppInitializer {

    public static void init() {
        String[] dirs = {FileUtil2.audioDir, FileUtil2.logDir, FileUtil2.otaDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
}
