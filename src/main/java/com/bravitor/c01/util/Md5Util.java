/*
 * Computes a chained MD5 over a file split into 1900-byte packets. The first digest covers packet
 * one, and each later digest covers the previous 16-byte digest followed by the next packet; the
 * last digest is returned as hex. Returns "" when the file is missing or cannot be read or hashed.
 */
package com.bravitor.c01.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Util {


    public static String computeFileMd5(File file) {
        String md5 = "";
        if (null == file || !file.isFile() || !file.exists()) {
            return md5;
        }
        byte[] source = new byte[0];
        try {
            // Only the length of the result is used. If reading fails, "" is returned and
            // no packet is hashed.
            source = FileUtil2.readFileBytes(file);
        } catch (IOException e) {
            Logger2.error("MD5 read file error");
            return md5;
        }

        byte[] data = null;
        byte[] currentData = null;
        //每包的原始数据长度
        int originData = 1900;

        long length = source.length;
        // 总包数 = 源数据长度 / 单包的源数据  （不算最后一包的数据）
        int chunk = (int) (length / originData);
        //最后一包的数据长度 = 源数据长度 - 单包源数据 * MD5包数
        int endSize = (int) (length % originData);

        // For example, 4000 bytes give chunk 2 and endSize 200, so chunk becomes 3 and the packets
        // are 1900, 1900 and 200 bytes. 3800 bytes give two 1900-byte packets, and the last one
        // uses a full 1900-byte buffer.
        byte[] upData = new byte[originData];
        byte[] endData;
        if (endSize != 0) { // 最后一包
            chunk += 1;
            endData = new byte[endSize];
        } else { // 原源数据 刚好是 1900 的整数倍
            endData = new byte[originData];
        }

        FileInputStream fileInputStream = null;
        MessageDigest messageDigest;

        try {
            // digest() resets the MessageDigest, so each update starts a fresh hash instead of
            // extending the one before.
            messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            // 分段读取
            for (int i = 0; i < chunk; i++) {
                if (i == 0) {
                    //第一个包的md5校验数据 : md5(源数据)
                    fileInputStream.read(upData);

                    messageDigest.update(upData);

                    data = messageDigest.digest();


                } else if (i != (chunk - 1)) {

                    // Middle packets hash the previous digest followed by the next 1900 bytes.
                    currentData = new byte[data.length + upData.length];
                    fileInputStream.read(upData);

                    System.arraycopy(data, 0, currentData, 0, data.length);
                    System.arraycopy(upData, 0, currentData, data.length, upData.length);

                    messageDigest.update(currentData);
                    data = messageDigest.digest();

                } else {
                    //最后一包的md5校验数据 : md5(上一包md5（16个byte） + 本包源数据)
                    currentData = new byte[data.length + endData.length];
                    fileInputStream.read(endData);
                    System.arraycopy(data, 0, currentData, 0, data.length);
                    System.arraycopy(endData, 0, currentData, data.length, endData.length);

                    messageDigest.update(currentData);
                    data = messageDigest.digest();

                    // The last packet's bytes and its digest are also logged under the MD5 tag.
                    Logger2.infoWithTag("MD5", "The last packet source data hex:" + ByteUtils.bytesToHex(endData));
                    Logger2.infoWithTag("MD5", "The last package md5:" + ByteUtils.bytesToHex(data));
                }
            }
        } catch (Exception e) {
            Logger2.error("MD5 encryption check error");
            return md5;
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The result is the final packet's digest in hex.
        return ByteUtils.bytesToHex(data);
    }

}
