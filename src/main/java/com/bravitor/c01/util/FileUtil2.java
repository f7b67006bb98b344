/*
 * Keeps file helpers under one app folder on external storage: reading a whole file into memory,
 * deleting files and folder trees, taking a file's extension, and saving OTA update streams. When
 * saveOtaFile finds an existing file it logs that file's MD5 through Md5Util, which reads the file
 * with readFileBytes, and errors go to Logger2. The folder paths are built once, when the class
 * loads.
 */
package com.bravitor.c01.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil2 {

    public final static String baseDir = Environment.getExternalStorageDirectory() + "/Android/Data/com.bravitor.c01";
    private final static String cacheDir = baseDir + "/cache";
    public final static String audioDir = baseDir.concat("/Audio");
    public final static String logDir = baseDir.concat("/Log");
    public final static String otaDir = baseDir.concat("/OTA");

    /**
     * Outcome of saveOtaFile: EXIST when a file of that name is already present and nothing is
     * written, FAIL on an I/O error, and SUCC when the stream was copied to its end.
     */
    public enum SaveResult{
        EXIST,FAIL,SUCC;
    }

    /**
     * A single read may return fewer bytes than asked, so the loop moves offset forward until the
     * buffer is full or read returns -1, and stopping early throws instead of returning a short
     * array. Files over Integer.MAX_VALUE bytes cannot fit in one array and are refused before
     * allocating. The stream is closed in finally on every path.
     */
    public static byte[] readFileBytes(File file) throws IOException{
        FileInputStream inputStream = new FileInputStream(file);
        try {
            long fileSize = file.length();
            if (fileSize>Integer.MAX_VALUE){
                throw new IOException("文件太大了:"+file.getName());
            }
            byte[] buffer = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            while (offset < buffer.length &&
                    (numRead =
                            inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < buffer.length) {
                throw new IOException("文件数据未全部读取:"+file.getName());
            }
            return buffer;
        } finally {
            inputStream.close();
        }
    }

    //删除文件夹以及文件夹里面的文件
    public static boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // A missing path or a plain file gives false, and nothing is deleted.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括目录)
        File[] files = dirFile.listFiles();
        if (files == null) {
            return false;
        }
        // Children are removed first because File.delete fails on a non-empty folder. The first
        // failed child stops the walk and the folder is kept, but children already deleted stay
        // deleted.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the path is missing or is a folder, and true only when the delete call
     * succeeds.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        boolean flag = false;
        if (file.exists() && file.isFile()) {
            flag = file.delete();
        }
        return flag;
    }

    public static String getFileExtension(String fileName){
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        } else {
            // lastIndexOf gives -1 when there is no dot, so "readme" comes back whole, "a.tar.gz"
            // gives "gz" and "name." gives "". Null and "" are returned unchanged.
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
    }

    /**
     * Copies the stream into the OTA folder in 1024-byte blocks. The input stream is not closed
     * here.
     */
    public static SaveResult saveOtaFile(InputStream is, String fileName) {
        FileOutputStream fos = null;
        File otaFile = null;
        try {
            otaFile = new File(otaDir.concat("/").concat(fileName));
            File file = new File(otaDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // An existing file is never overwritten; only its MD5 is logged.
            if (otaFile.exists()) {
                Logger2.error("OTA文件已存在" + otaFile.getName()+"MD5值为："+Md5Util.computeFileMd5(otaFile));
                return SaveResult.EXIST;
            } else {
                otaFile.createNewFile();
            }
            fos = new FileOutputStream(otaFile);
            byte[] buf = new byte[1024];
            int ch = -1;
            while ((ch = is.read(buf)) != -1) {
                fos.write(buf, 0, ch);
                fos.flush();
            }
            return SaveResult.SUCC;
        } catch (FileNotFoundException e) {
            Logger2.error("写入文件失败FileNotFoundException");
            return SaveResult.FAIL;
        } catch (IOException e) {
            Logger2.error("写入文件失败IOException");
            // fos is non-null only after the output file was opened, so a partly written file is
            // removed only in that case.
            if (null != fos) {
                otaFile.delete();
            }
            return SaveResult.FAIL;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false for a missing path and otherwise chooses between deleteFile and
     * deleteDirectory by type.
     */
    public static boolean deleteFileOrDirectory(String path) {
        boolean flag = false;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            return flag;
        }
        if (dirFile.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }
}
