/*
 * Builds the byte frames this BLE code sends to a device and returns them ready to write. Most
 * composers fill a fresh array with a common header: a7 b8, two command bytes, and the array's own
 * size as a 32-bit big-endian count. A tag pair and a payload follow, and the whole array goes to
 * the shared Parser's encrypt. Composers that check the Context return null without it, and
 * getGBFont needs it to copy and read a font file. Text goes out either as big-endian UTF-16
 * without a byte-order mark or, in ComposeCall2, as 32-byte GB2312 glyph bitmaps, while the three
 * Apdu composers return unencrypted frames with their own start and end markers.
 */
package com.drariro.air.ble;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * 包合成类
 * 
 * @hide
 */
class ComposePacket {

    /** GB2312 font offsets of the characters last composed by ComposeCall2 */
    protected long text1 = 0;
    protected long text2 = 1;
    protected long text3 = 1;
    /**
     * May be null. ComposeData, both ComposeLEConfig methods, ComposePacket04 and
     * ComposeReportData then return null instead of a frame. getGBFont dereferences it directly,
     * so ComposeCall2 falls into its catch-all and returns null.
     */
    private Context context = null;
    /**
     * Supplies encrypt for every frame composer except the three Apdu ones. Each frame is fully
     * laid out, header size included, before it is passed in, so the size field counts the
     * unencrypted array.
     */
    private Parser parser = null;

    /**
     * Stores both collaborators without checking them; a null parser only fails when a composer
     * first calls encrypt.
     */
    protected ComposePacket(Context context, Parser parser) {
        this.context = context;
        this.parser = parser;
    }

    /**
     * Encodes str with the "unicode" charset, expects a leading two-byte byte-order mark, forces
     * big-endian order and strips the mark, so each character becomes two bytes, high byte first.
     * Any exception, including one from a null str, is printed and turns into a null result.
     */
    private byte[] getUnicode(String str) {
        try {
            byte[] btValue = str.getBytes("unicode");
            // 去掉回车换行
            try {
                str = str.replace("\n", "");
                str = str.replace("\r", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // -1 and -2 are the signed bytes FF and FE, a little-endian mark. Swapping each pair,
            // the mark included, turns the whole array big-endian; a big-endian mark FE FF needs
            // no swap.
            if ((btValue[0] == -1) && (btValue[1] == -2)) {// 判断小端unicode
                                                           // bom头(FF FE):采用内部表示时需要交换字节顺序
                for (int i = 0; i < btValue.length; i += 2) {
                    byte temp = btValue[i];
                    btValue[i] = btValue[i + 1];
                    btValue[i + 1] = temp;
                }
            }
            // 去掉BOM头
            byte[] newByte = new byte[btValue.length - 2];
            // Copying from index 2 drops the mark whichever order it had. For example "AB" encoded
            // as FE FF 00 41 00 42 comes back as the four bytes 00 41 00 42.
            System.arraycopy(btValue, 2, newByte, 0, newByte.length);
            return newByte;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts a fixed frame parsed from hex with the Parser passed in, not the instance field.
     * The hex holds 38 bytes whose size field already says 0x28, that is 40. Copying into a zeroed
     * array two bytes longer makes the sizes agree, and the bytes then equal what ComposeLEConfig2
     * lays out before encryption.
     */
    protected static byte[] test(Parser parser) {
        byte[] wirteValue = Converter
                .strToBytes("a7b80001000000289e019e019e029e039e049e059e079e099e0d9e109e139e149e159e169e25");
        byte[] newValue = new byte[wirteValue.length + 2];// 必须加密长度为16的倍数
        System.arraycopy(wirteValue, 0, newValue, 0, wirteValue.length);
        return parser.encrypt(newValue);
    }

    /**
     * Returns a 7-byte frame that is not encrypted and is fixed except for byte 4: f5 5f 02 a0,
     * then 1 when isOpen or 0 otherwise, then f6 6f.
     */
    protected byte[] ComposeApduOpen(boolean isOpen) {
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0xf5;
        bytes[1] = (byte) 0x5f;// 指令头
        bytes[2] = (byte) 0x2;
        bytes[3] = (byte) (0xa0);// 指令头
        bytes[4] = (byte) (isOpen ? 0x1 : 0x0);// ready-- to OPEN,.未准备好：0x00.准备好 ： 0x01
        bytes[5] = (byte) 0xf6;// 指令头
        bytes[6] = (byte) 0x6f;// 指令头
        return bytes;
    }

    /**
     * Wraps value unencrypted as f1 1f, a one-byte count, the value, then f2 2f, so the result is
     * five bytes longer. The count keeps only the low eight bits of value.length: a 300-byte value
     * is tagged 44 while all 300 bytes are still copied. A null value throws NullPointerException.
     */
    protected byte[] ComposeApduPacket(byte[] value) {
        byte[] bytes = new byte[value.length + 5];
        bytes[0] = (byte) 0xf1;
        bytes[1] = (byte) 0x1f;// 指令头
        bytes[2] = (byte) value.length;
        bytes[bytes.length - 2] = (byte) 0xf2;
        bytes[bytes.length - 1] = (byte) 0x2f;// 指令尾
        System.arraycopy(value, 0, bytes, 3, value.length);
        return bytes;
    }

    /**
     * Joins the first number arrays, each preceded by its one-byte length, in a 1024-byte scratch
     * buffer, then frames them unencrypted. A number larger than the arrays passed, or a joined
     * size above 1024, throws ArrayIndexOutOfBoundsException. A number of zero yields the
     * nine-byte frame f7 7f 00 03 f1 02 00 f8 8f.
     */
    protected byte[] ComposeApduPackets(int number, byte[]... value) {
        byte[] data = new byte[1024];
        int nLength = 0;
        for (int i = 0; i < number; i++) {
            data[nLength++] = (byte) (value[i].length);
            System.arraycopy(value[i], 0, data, nLength, (value[i].length));
            nLength += value[i].length;
        }
        byte[] bytes = new byte[nLength + 9];
        bytes[0] = (byte) 0xf7;
        bytes[1] = (byte) 0x7f;
        // Bytes 2 and 3 give, big-endian, the count from index 4 up to the tail: the three bytes
        // f1 02 number plus the joined data. Arrays of 3 and 4 bytes give nLength 1+3+1+4 = 9, a
        // count of 12 written as 00 0c, and an 18-byte frame.
        bytes[2] = (byte) (((nLength + 3) >> 8) & 0xff);
        bytes[3] = (byte) ((nLength + 3) & 0xff);
        bytes[4] = (byte) 0xf1;
        bytes[5] = (byte) 2;
        bytes[6] = (byte) number;
        bytes[bytes.length - 2] = (byte) 0xf8;
        bytes[bytes.length - 1] = (byte) 0x8f;
        // The joined data starts right after the number byte at index 6 and ends just before the
        // f8 8f tail written above.
        System.arraycopy(data, 0, bytes, 7, nLength);
        return bytes;
    }

    /**
     * Compose Bind admin request
     * 
     * @return request pack bytes
     */
    protected byte[] ComposeBindAdminRequest() {
        // Builds a fixed 13-byte frame: header with size 13 (00 00 00 0d), the pair 00 04, and
        // bytes 10 to 12 all left zero.
        byte[] request = new byte[13];
        request[0] = (byte) 0xa7;
        request[1] = (byte) 0xb8;
        request[2] = (byte) 0x00;
        request[3] = (byte) 0x01;// 主控指令

        // The size is shifted out of request.length after the array exists, so it always equals
        // the final array size here. The same four shifts recur in most composers below.
        request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                           // [4,5,6,7]
        request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]

        request[8] = (byte) 0x00;// data_time [8,9]
        request[9] = (byte) 0x04;// data_time [8,9]

        request[10] = (byte) 0x00;// Data: admin no
        request = parser.encrypt(request);
        return request;
    }

    /**
     * 配对接口
     * 
     * @param isBindCurAddr 绑定当前连接手机的地址
     * @param addr bind device address
     * @return request pack bytes
     */
    protected byte[] ComposeBindRequest(boolean isBindCurAddr, byte[] addr) {
        // Builds a 19-byte frame. Bytes 8 and 9 are 00 01 when isBindCurAddr and 00 03 otherwise,
        // then come a length byte 6 and the address at 11 to 16, with bytes 17 and 18 left zero.
        byte[] request = new byte[19];
        request[0] = (byte) 0xa7;
        request[1] = (byte) 0xb8;
        request[2] = (byte) 0x00;
        request[3] = (byte) 0x01;// 主控指令
        request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                           // [4,5,6,7]
        request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]
        request[8] = (byte) 0x00;// data_time [8,9]
        request[9] = (byte) (isBindCurAddr ? 0x01 : 0x03);// data_time
                                                          // [8,9]
        request[10] = (byte) 0x06;// Data:address length(6 bytes)
        // Copies exactly six bytes of addr and ignores any extra bytes. A shorter array throws
        // ArrayIndexOutOfBoundsException and a null one NullPointerException, before encrypt is
        // reached.
        System.arraycopy(addr, 0, request, 11, 6);
        request = parser.encrypt(request);
        return request;
    }

    /**
     * Builds a fixed 17-byte frame: header size 00 00 00 11, the pairs 90 00 and 90 02, then 00 01
     * 00, with bytes 15 and 16 left zero.
     */
    protected byte[] ComposeCall() {
        byte[] request = new byte[17];
        request[0] = (byte) 0xa7;
        request[1] = (byte) 0xb8;
        request[2] = (byte) 0x00;
        request[3] = (byte) 0x01;// 主控指令
        request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                           // [4,5,6,7]
        request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]
        request[8] = (byte) (0x90);// data_time [8,9]
        request[9] = (byte) 0x00;// data_time [8,9]
        request[10] = (byte) (0x90);
        request[11] = (byte) 0x02;
        request[12] = (byte) 0x00;
        request[13] = (byte) 0x01;
        request[14] = (byte) 0x00;
        request = parser.encrypt(request);
        return request;
    }

    /**
     * Turns up to the first three characters of perInfo into GB2312 codes and converts each code
     * into the font file offset of its glyph. It reads the glyphs with getGBFont and places them
     * after a 90 01 pair and a one-byte glyph size. The frame is 15 bytes plus 32 per character:
     * three characters give 111 bytes with byte 12 set to 96. Every step runs inside one try, so a
     * null perInfo or any failure returns null instead of throwing.
     */
    protected byte[] ComposeCall2(String perInfo) {
        try {
            String num = "";
            if (perInfo.length() > 3) {
                num = perInfo.substring(0, 3);// 截取前三个字符
            } else {
                num = perInfo;
            }
            int length = num.length();
            // Sized from the character count, two code bytes per character. The branch below is
            // chosen by data.length, not by the number of bytes actually filled.
            byte[] data = new byte[length * 2];
            byte[] fontBytes = null;

            // 32 bytes of font bitmap per character
            fontBytes = new byte[length * 32];

            byte[] request = new byte[15 + fontBytes.length];
            request[0] = (byte) 0xa7;
            request[1] = (byte) 0xb8;
            request[2] = (byte) 0x00;
            request[3] = (byte) 0x01;
            request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                                // [4,5,6,7]
            request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                                // [4,5,6,7]
            request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                               // [4,5,6,7]
            request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]
            request[8] = (byte) (0x90);// data_time [8,9]
            request[9] = (byte) 0x00;// data_time [8,9]
            request[10] = (byte) (0x90);
            request[11] = (byte) 0x01;
            request[12] = (byte) fontBytes.length;

            int datalen = 0;
            byte[] tmp = null;
            try {
                // If the encoding fails, tmp stays null and the loop's tmp.length throws, which
                // the outer catch turns into a null result.
                tmp = num.getBytes("gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Walks the encoded bytes. A byte below a0 is one single-byte character; otherwise the
            // byte and its follower form one two-byte code. Each pass emits one two-byte code into
            // data.
            for (int i = 0; i < tmp.length;) {
                if ((tmp[i] & 0xff) < 0xa0) {
                    // single-byte character mapped to its full-width GB2312 form
                    data[datalen] = (byte) 0xa3;
                    // Shifts the byte into row a3 of the table. '5' (0x35, 53) becomes a3 b5,
                    // since 160 + (53 - 32) = 181 = b5, and a space (0x20) becomes a3 a0.
                    data[datalen + 1] = (byte) (160 + ((tmp[i] & 0xff) - 32));
                    i++;
                } else {
                    if (i + 1 < tmp.length) {
                        data[datalen] = tmp[i++];
                        data[datalen + 1] = tmp[i++];
                    } else {
                        // A final lead byte without its follower is dropped. Its two-byte slot in
                        // data stays zero because datalen is not advanced.
                        i++;
                        continue;
                    }
                }
                datalen += 2;
            }
            // Six bytes of data mean three characters, four mean two, and two mean one. An empty
            // perInfo hits the default, so the frame is sent with no glyph bytes.
            switch (data.length) {
                case 6:
                    // Each offset is (94 * (row - a1) + (column - a1)) * 32, where row and column
                    // are the two code bytes, 94 characters sit in each row and each glyph takes
                    // 32 bytes. For a3 b5: 94 * 2 + 20 = 208, and 208 * 32 = 6656.
                    text1 = ((94 * ((data[0] & 0xff) - 0xa1) + ((data[1] & 0xff) - 0xa1)) * 32);
                    text2 = ((94 * ((data[2] & 0xff) - 0xa1) + ((data[3] & 0xff) - 0xa1)) * 32);
                    text3 = ((94 * ((data[4] & 0xff) - 0xa1) + ((data[5] & 0xff) - 0xa1)) * 32);

                    fontBytes = getGBFont(text1, text2, text3);
                    break;
                case 4:
                    text1 = ((94 * ((data[0] & 0xff) - 0xa1) + ((data[1] & 0xff) - 0xa1)) * 32);
                    text2 = ((94 * ((data[2] & 0xff) - 0xa1) + ((data[3] & 0xff) - 0xa1)) * 32);
                    // The 0 third offset tells getGBFont to read only two glyphs, 64 bytes, which
                    // matches the 64-byte glyph area of a two-character frame.
                    fontBytes = getGBFont(text1, text2, 0);
                    break;
                case 2:
                    text1 = ((94 * ((data[0] & 0xff) - 0xa1) + ((data[1] & 0xff) - 0xa1)) * 32);
                    // Single character: zeros in both later slots make getGBFont read one 32-byte
                    // glyph.
                    fontBytes = getGBFont(text1, 0, 0);
                    break;
                default:
                    fontBytes = null;
                    break;
            }
            // fontBytes is null after the default branch or when getGBFont could not open the
            // font. The glyph area then stays zero, and the frame is still encrypted and returned.
            if (fontBytes != null)
                System.arraycopy(fontBytes, 0, request, 13, fontBytes.length);
            request = parser.encrypt(request);
            return request;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a fixed 16-byte frame: header size 00 00 00 10, the pairs 90 00 and 90 03, then 01
     * 00, with bytes 14 and 15 zero.
     */
    protected byte[] ComposeCallEnd() {
        byte[] request = new byte[16];
        request[0] = (byte) 0xa7;
        request[1] = (byte) 0xb8;
        request[2] = (byte) 0x00;
        request[3] = (byte) 0x01;// 主控指令
        request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                           // [4,5,6,7]
        request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]
        request[8] = (byte) (0x90);// data_time [8,9]
        request[9] = (byte) 0x00;// data_time [8,9]
        request[10] = (byte) (0x90);
        request[11] = (byte) 0x03;
        request[12] = (byte) 0x01;
        request[13] = (byte) 0x00;
        request = parser.encrypt(request);
        return request;
    }

    /**
     * Places number after a 90 02 pair and a one-byte count, one byte per character, in a frame of
     * 15 + length bytes. For "123" the frame is 18 bytes: byte 12 is 3, bytes 13 to 15 are 31 32
     * 33, and bytes 16 and 17 stay zero. A null number throws NullPointerException.
     */
    protected byte[] ComposeCallWithNumber(String number) {
        byte[] request = new byte[15 + number.length()];
        request[0] = (byte) 0xa7;
        request[1] = (byte) 0xb8;
        request[2] = (byte) 0x00;
        request[3] = (byte) 0x01;// 主控指令

        request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                           // [4,5,6,7]
        request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]
        request[8] = (byte) (0x90);// data_time [8,9]
        request[9] = (byte) 0x00;// data_time [8,9]
        request[10] = (byte) (0x90);
        request[11] = (byte) 0x02;
        request[12] = (byte) number.length();
        for (int i = 0; i < number.length(); i++) {
            // The cast keeps only the low eight bits of each char, so ASCII digits, + and * pass
            // unchanged while other characters lose their high byte. The count at byte 12 likewise
            // wraps above 255.
            request[13 + i] = (byte) number.charAt(i);
        }
        request = parser.encrypt(request);
        return request;
    }

    /**
     * Returns null when no Context was given. Otherwise it returns a 12-byte frame whose bytes 8
     * and 9 are 08 and the caller's data byte, with bytes 10 and 11 zero.
     */
    protected byte[] ComposeData(byte data) {
        if (context == null)
            return null;

        byte[] TIME_DATA = new byte[12];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]

        TIME_DATA[8] = 0x08;
        TIME_DATA[9] = data;
        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * Lists the requested tags, each as its 16-bit value high byte first, after a 9e 01 pair;
     * TAG_ALARM adds a 9e 23 pair right after its own. The frame is 12 bytes plus the list, with
     * the last two bytes zero. Two plain tags give a 4-byte list and a 16-byte frame, and passing
     * only TAG_ALARM also gives 4 bytes.
     */
    protected byte[] ComposeLEConfig(ConfigTag... tags) {
        if (context == null)
            return null;

        // The 256-byte scratch list holds at most 128 pairs. More tags, counting each TAG_ALARM
        // twice, throw ArrayIndexOutOfBoundsException. Passing no tags gives a 12-byte frame.
        byte[] configs = new byte[256];
        int pos = 0;
        for (ConfigTag tag : tags) {
            configs[pos++] = (byte) ((tag.value >> 8) & 0xff);
            configs[pos++] = (byte) (tag.value & 0xff);

            if (tag == ConfigTag.TAG_ALARM) {
                configs[pos++] = (byte) 0x9e;
                configs[pos++] = (byte) 0x23;
            }
        }
        byte[] TIME_DATA = new byte[12 + pos];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]

        TIME_DATA[8] = (byte) 0x9e;// TAG_LECONFIG
        TIME_DATA[9] = (byte) 0x01;

        System.arraycopy(configs, 0, TIME_DATA, 10, pos);
        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * Fixed 40-byte frame: the 9e 01 pair at 8 and 9 is followed by fourteen more 9e pairs, and
     * bytes 38 and 39 stay zero. Returns null when no Context was given.
     */
    protected byte[] ComposeLEConfig2() {
        if (context == null)
            return null;

        byte[] TIME_DATA = new byte[40];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]
        TIME_DATA[8] = (byte) 0x9e;// TAG_LECONFIG
        TIME_DATA[9] = (byte) 0x01;
        TIME_DATA[10] = (byte) 0x9e;// TAG
        TIME_DATA[11] = (byte) 0x01;
        TIME_DATA[12] = (byte) 0x9e;// TAG
        TIME_DATA[13] = (byte) 0x02;
        TIME_DATA[14] = (byte) 0x9e;// TAG
        TIME_DATA[15] = (byte) 0x03;
        TIME_DATA[16] = (byte) 0x9e;// TAG
        TIME_DATA[17] = (byte) 0x04;
        TIME_DATA[18] = (byte) 0x9e;// TAG
        TIME_DATA[19] = (byte) 0x05;
        TIME_DATA[20] = (byte) 0x9e;// TAG
        TIME_DATA[21] = (byte) 0x07;
        TIME_DATA[22] = (byte) 0x9e;// TAG
        TIME_DATA[23] = (byte) 0x09;
        TIME_DATA[24] = (byte) 0x9e;// TAG
        TIME_DATA[25] = (byte) 0x0d;
        TIME_DATA[26] = (byte) 0x9e;// TAG
        TIME_DATA[27] = (byte) 0x10;
        TIME_DATA[28] = (byte) 0x9e;// TAG
        TIME_DATA[29] = (byte) 0x13;
        TIME_DATA[30] = (byte) 0x9e;// TAG
        TIME_DATA[31] = (byte) 0x14;
        TIME_DATA[32] = (byte) 0x9e;// TAG
        TIME_DATA[33] = (byte) 0x15;
        TIME_DATA[34] = (byte) 0x9e;// TAG
        TIME_DATA[35] = (byte) 0x16;
        TIME_DATA[36] = (byte) 0x9e;// TAG
        TIME_DATA[37] = (byte) 0x25;

        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * Fixed 16-byte frame except for byte 13: the pairs 90 00 and 90 05, then 01 and the low eight
     * bits of msgType, with bytes 14 and 15 zero. Unlike ComposeData, it does not check the
     * Context.
     */
    protected byte[] ComposeMSG(int msgType) {
        byte[] TIME_DATA = new byte[16];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]

        TIME_DATA[8] = (byte) (0x90);// data_time [8,9]
        TIME_DATA[9] = (byte) 0x00;// data_time [8,9]

        TIME_DATA[10] = (byte) (0x90);
        TIME_DATA[11] = (byte) 0x05;

        TIME_DATA[12] = (byte) 0x01;
        TIME_DATA[13] = (byte) msgType;
        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * Stamps the current local time from Calendar and writes the step and distance counts as
     * 32-bit big-endian values in a 30-byte frame. Returns null without a Context.
     */
    protected byte[] ComposePacket04(int stepNum, int calorie, int distances) {
        if (context == null)
            return null;
        Calendar mNowTime = Calendar.getInstance();
        byte[] data = new byte[30];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[4] = (byte) ((data.length >> 24) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[5] = (byte) ((data.length >> 16) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[6] = (byte) ((data.length >> 8) & 0xff);// pkg length [4,5,6,7]
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]

        data[8] = (byte) 0x04;// data_time [8,9]
        data[9] = (byte) 0x00;// data_time [8,9]
        // The year takes two bytes, high byte first. Calendar.MONTH counts from 0, hence the +1
        // below. Byte 16 is always 0, and the seconds go to byte 17, after the minute at 15.
        data[10] = (byte) ((mNowTime.get(Calendar.YEAR) >> 8) & 0xff);// data
                                                                      // time
                                                                      // [10-17]
        data[11] = (byte) (mNowTime.get(Calendar.YEAR) & 0xff);// data time
                                                               // [10-17]
        data[12] = (byte) (mNowTime.get(Calendar.MONTH) + 1);// data time
                                                             // [10-17]
        data[13] = (byte) (mNowTime.get(Calendar.DAY_OF_MONTH));// data
                                                                // time
                                                                // [10-17]
        data[14] = (byte) (mNowTime.get(Calendar.HOUR_OF_DAY));// data
                                                               // time
                                                               // [10-17]
        data[15] = (byte) (mNowTime.get(Calendar.MINUTE));// data time
                                                          // [10-17]
        data[16] = (byte) (0x0);// data time [10-17]
        data[17] = (byte) (mNowTime.get(Calendar.SECOND));// data time
                                                          // [10-17]
        data[18] = (byte) 0x9e;
        data[19] = (byte) 0x22;
        // steps [20-23]
        data[20] = (byte) ((stepNum >> 24) & 0xff);
        // 70000 steps, 0x00011170, are written as 00 01 11 70. Negative counts keep their
        // two's-complement bytes.
        data[21] = (byte) ((stepNum >> 16) & 0xff);
        data[22] = (byte) ((stepNum >> 8) & 0xff);
        data[23] = (byte) (stepNum & 0xff);

        // distance [24-27]
        data[24] = (byte) ((distances >> 24) & 0xff);
        data[25] = (byte) ((distances >> 16) & 0xff);
        data[26] = (byte) ((distances >> 8) & 0xff);
        data[27] = (byte) (distances & 0xff);

        // Bytes 28 and 29 are never written and go out as zero.
        data = parser.encrypt(data);
        return data;
    }

    /**
     * Fixed 12-byte frame whose bytes 8 and 9 are 08 06, with bytes 10 and 11 zero.
     */
    protected byte[] ComposePacket0806() {
        byte[] TIME_DATA = new byte[12];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]

        TIME_DATA[8] = (byte) 0x08;// TAG
        TIME_DATA[9] = (byte) 0x06;// len
        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * Encrypts a fixed 14-byte frame written out literally. Its size bytes 00 00 00 0e equal the
     * 14 entries, followed by the pairs 90 00 and 90 0b and two zero bytes.
     */
    protected byte[] ComposePairValue() {
        return parser.encrypt(new byte[] {
                (byte) 0xa7,
                (byte) 0xb8,
                (byte) 0x00,
                (byte) 0x01,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0xe,
                (byte) 0x90,
                (byte) 0x00,
                (byte) 0x90,
                (byte) 0x0b,
                (byte) 0x00,
                (byte) 0x00
        });
    }

    /**
     * Builds a 15-byte frame with the pairs 90 00 and 90 0a, then 0 when day is true and 1 when it
     * is false; bytes 13 and 14 stay zero. Returns null without a Context.
     */
    protected byte[] ComposeReportData(boolean day) {
        if (context == null)
            return null;
        byte[] dataRequest = new byte[15];
        dataRequest[0] = (byte) 0xa7;
        dataRequest[1] = (byte) 0xb8;
        dataRequest[3] = (byte) 0x01;
        dataRequest[4] = (byte) ((dataRequest.length >> 24) & 0xff);// pkg
                                                                    // length
                                                                    // [4,5,6,7]
        dataRequest[5] = (byte) ((dataRequest.length >> 16) & 0xff);// pkg
                                                                    // length
                                                                    // [4,5,6,7]
        dataRequest[6] = (byte) ((dataRequest.length >> 8) & 0xff);// pkg
                                                                   // length
                                                                   // [4,5,6,7]
        dataRequest[7] = (byte) (dataRequest.length & 0xff);// pkg length
                                                            // [4,5,6,7]

        dataRequest[8] = (byte) 0x90;// TAG [8,9]
        dataRequest[10] = (byte) 0x90;// TAG [10,11]
        dataRequest[11] = (byte) 0x0a;// TAG [10,11]
        dataRequest[12] = (byte) (day ? 0 : 1);

        dataRequest = parser.encrypt(dataRequest);
        return dataRequest;
    }

    /**
     * Packs the settings into a 28-byte frame after the pairs 9e 00 and 9e 30. Two fixed bytes, 12
     * and 3, come first, then one byte per argument in parameter order, with the booleans as 1 or
     * 0. Each int keeps only its low eight bits, so a step of 300 is sent as 44.
     */
    protected byte[] ComposeSit(boolean is24h, int sitHour, int sitMin,
            int restHour, int restMin, int step, boolean sunEnable,
            int sunStartHour, int sunStartMin, int sunEndHour, int sunEndMin,
            int weekMask) {

        byte[] TIME_DATA;
        TIME_DATA = new byte[28];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]
        TIME_DATA[8] = (byte) 0x9e;// TAG
        TIME_DATA[9] = (byte) 0x00;
        TIME_DATA[10] = (byte) 0x9e;// TAG
        TIME_DATA[11] = (byte) 0x30;
        int off = 12;
        // The 12 written here matches the number of setting bytes that follow the next byte.
        // Writing stops at offset 26, leaving bytes 26 and 27 zero.
        TIME_DATA[off++] = 12;
        TIME_DATA[off++] = 3;
        TIME_DATA[off++] = (byte) (is24h ? 1 : 0);
        TIME_DATA[off++] = (byte) (sitHour);
        TIME_DATA[off++] = (byte) (sitMin);
        TIME_DATA[off++] = (byte) (restHour);
        TIME_DATA[off++] = (byte) (restMin);

        TIME_DATA[off++] = (byte) (step);
        TIME_DATA[off++] = (byte) (sunEnable ? 1 : 0);
        TIME_DATA[off++] = (byte) (sunStartHour);
        TIME_DATA[off++] = (byte) (sunStartMin);
        TIME_DATA[off++] = (byte) (sunEndHour);
        TIME_DATA[off++] = (byte) (sunEndMin);
        TIME_DATA[off++] = (byte) (weekMask);

        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * 13-byte frame: 08 at byte 8, then from and cnt as given, with bytes 11 and 12 zero.
     */
    protected byte[] ComposeSleepData(byte from, byte cnt) {
        byte[] TIME_DATA = new byte[13];
        TIME_DATA[0] = (byte) 0xa7;
        TIME_DATA[1] = (byte) 0xb8;
        TIME_DATA[3] = (byte) 0x01;
        TIME_DATA[4] = (byte) ((TIME_DATA.length >> 24) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[5] = (byte) ((TIME_DATA.length >> 16) & 0xff);// pkg
                                                                // length
                                                                // [4,5,6,7]
        TIME_DATA[6] = (byte) ((TIME_DATA.length >> 8) & 0xff);// pkg
                                                               // length
                                                               // [4,5,6,7]
        TIME_DATA[7] = (byte) (TIME_DATA.length & 0xff);// pkg length
                                                        // [4,5,6,7]

        TIME_DATA[8] = (byte) 0x08;// TAG
        TIME_DATA[9] = from;
        TIME_DATA[10] = cnt;
        TIME_DATA = parser.encrypt(TIME_DATA);
        return TIME_DATA;
    }

    /**
     * Builds a record list after a 05 00 pair: a length byte, then four typed entries 1 to 4, each
     * a type byte, a length byte and its data. Entry 1 holds nowTemperature, then airAqi and PM25
     * as 16-bit big-endian values. Entries 2 to 4 hold strings as big-endian UTF-16 from
     * getUnicode.
     */
    protected byte[] ComposeWeather(Weather weather) {
        byte[] data = new byte[5];
        data[0] = weather.nowTemperature;
        data[1] = (byte) ((weather.airAqi >> 8) & 0xff);
        data[2] = (byte) (weather.airAqi & 0xff);
        data[3] = (byte) ((weather.PM25 >> 8) & 0xff);
        data[4] = (byte) (weather.PM25 & 0xff);

        byte[] weatherTxt = getUnicode(weather.weatherText);
        byte[] airQlt = getUnicode(weather.airQlt);
        byte[] cityName = getUnicode(weather.cityName);
        // Counts every byte written from index 11 on: the type and length bytes of entry 1 plus
        // its 5 data bytes, and a type and length byte before each string. With three
        // two-character strings (4 bytes each), it is 13 + 12 = 25 and the frame is 38 bytes, the
        // last two left zero.
        int dataLength = data.length + 2 + 2 + airQlt.length + 2
                + cityName.length + 2 + weatherTxt.length;
        byte[] request = new byte[13 + dataLength];
        request[0] = (byte) 0xa7;
        request[1] = (byte) 0xb8;
        request[3] = (byte) 0x01;// 主控指令
        request[4] = (byte) ((request.length >> 24) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[5] = (byte) ((request.length >> 16) & 0xff);// pkg length
                                                            // [4,5,6,7]
        request[6] = (byte) ((request.length >> 8) & 0xff);// pkg length
                                                           // [4,5,6,7]
        request[7] = (byte) (request.length & 0xff);// pkg length [4,5,6,7]

        request[8] = (byte) (0x5);// data_time [8,9]
        request[9] = (byte) 0x00;// data_time [8,9]

        // This total and each string's length are single bytes, so they wrap when a value exceeds
        // 255, for example with a string longer than 127 characters.
        request[10] = (byte) (dataLength);
        request[11] = (byte) 1;
        request[12] = (byte) data.length;
        System.arraycopy(data, 0, request, 13, data.length);
        int pointer = 13 + data.length;
        request[pointer++] = (byte) 2;// 空气质量
        request[pointer++] = (byte) airQlt.length;
        System.arraycopy(airQlt, 0, request, pointer, airQlt.length);
        pointer += airQlt.length;
        request[pointer++] = (byte) 3;// 城市
        request[pointer++] = (byte) cityName.length;
        System.arraycopy(cityName, 0, request, pointer, cityName.length);
        pointer += cityName.length;
        request[pointer++] = (byte) 4;// 天气
        request[pointer++] = (byte) weatherTxt.length;
        System.arraycopy(weatherTxt, 0, request, pointer, weatherTxt.length);
        // pointer now sits two bytes short of the end, so the last two bytes stay zero.
        pointer += weatherTxt.length;

        request = parser.encrypt(request);
        return request;
    }

    /**
     * Builds a 26-byte frame ending in fc fd. It returns null for names longer than 10 characters.
     * Otherwise it copies the first 13 template bytes and adds up to 11 bytes of the name, in the
     * platform default charset, at 13 to 23. A 10-character name whose bytes exceed 11, as with
     * multi-byte characters, is cut at 11 bytes.
     */
    protected byte[] composeBtName(String name) {
        byte[] data = new byte[26];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[7] = (byte) 0x10;
        data[8] = (byte) 0x9e;
        data[10] = (byte) 0x9e;
        data[11] = (byte) 0x14;
        data[12] = (byte) 11; // length
        data[24] = (byte) 0xFC; // PKG END
        data[25] = (byte) 0xFD; // PKG END

        // The check counts chars, not encoded bytes, and runs after the template is built. A null
        // name throws NullPointerException here.
        if (name.length() > 10) {
            return null;
        }
        // 修改数据长度
        byte[] bytes = name.getBytes();
        int length = data.length;
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, 13);
        System.arraycopy(bytes, 0, result, 13, Math.min(bytes.length, 11));

        // Division and remainder give the same big-endian bytes as the shifts used elsewhere. 26
        // becomes 00 00 00 1a, replacing the 0x10 copied into byte 7 from the template.
        result[4] = (byte) ((length / (256 * 256 * 256)) % 256);// pkg
                                                                // length
                                                                // [4,5,6,7]
        result[5] = (byte) ((length / (256 * 256)) % 256);// pkg length
                                                          // [4,5,6,7]
        result[6] = (byte) ((length / 256) % 256);// pkg length
                                                  // [4,5,6,7]
        result[7] = (byte) (length % 256);// pkg length [4,5,6,7]
        // Rewrites the fc fd end marker, because only the first 13 template bytes were copied into
        // result.
        result[length - 2] = (byte) 0xFC; // PKG END
        result[length - 1] = (byte) 0xFD; // PKG END
        result = parser.encrypt(result);
        return result;
    }

    /**
     * 12-byte frame with 93 at byte 8 and fc fd at the end. Only byte 7 of the size is set, which
     * is enough because a 12-byte size has zero upper bytes.
     */
    protected byte[] composeConfigPacket_shutdown() {
        byte[] data = new byte[12];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) 0x93;
        data[10] = (byte) 0xFC; // PKG END
        data[11] = (byte) 0xFD; // PKG END
        data = parser.encrypt(data);
        return data;
    }

    /**
     * Sends a title, a body and the one-byte noti value as three tagged fields after a 91 00 pair:
     * 90 10 with the title, 90 11 with the body, then 90 02 noti. Both strings go out as
     * big-endian UTF-16 without a mark, the title capped at 32 bytes and the body at 120. A title
     * "Hi" and a 10-character body give 4 + 20 + 21 = 45 bytes, the last two zero.
     */
    protected byte[] composeManagerMsg(String title, String content, int noti)
            throws UnsupportedEncodingException {

        // -------------------------------------------------------------
        // 获取通知标题和内容 //
        // -------------------------------------------------------------

        // 去掉回车换行
        try {
            // Line breaks are removed from the body only, before encoding; the title keeps them.
            content = content.replace("\n", "");
            content = content.replace("\r", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] btTitleValue = title.getBytes("unicode");
        byte[] btContentValue = content.getBytes("unicode");
        // A title whose encoding is shorter than two bytes is replaced by a bare FE FF mark. After
        // stripping, it becomes an empty title with a zero length byte.
        if (btTitleValue == null || btTitleValue.length < 2) {
            System.out.println(btTitleValue);
            btTitleValue = new byte[] { (byte) 0xFE, (byte) 0xFF };
        }
        // Same byte-order handling as getUnicode: an FF FE mark means little-endian, so each pair
        // is swapped to put the high byte first.
        if ((btTitleValue[0] == -1) && (btTitleValue[1] == -2)) {// 判断小端unicode
                                                                 // bom头(FF
                                                                 // FE):采用内部表示时需要交换字节顺序
            for (int i = 0; i < btTitleValue.length; i += 2) {
                byte temp = btTitleValue[i];
                btTitleValue[i] = btTitleValue[i + 1];
                btTitleValue[i + 1] = temp;
            }
        }
        if ((btContentValue[0] == -1) && (btContentValue[1] == -2)) {// 判断小端unicode
                                                                     // bom头(FF
                                                                     // FE):采用内部表示时需要交换字节顺序
            for (int i = 0; i < btContentValue.length; i += 2) {
                byte temp = btContentValue[i];
                btContentValue[i] = btContentValue[i + 1];
                btContentValue[i + 1] = temp;
            }
        }

        // 去掉BOM头
        byte[] titleByte = new byte[btTitleValue.length - 2];
        byte[] contentByte = new byte[btContentValue.length - 2];
        System.arraycopy(btTitleValue, 2, titleByte, 0, titleByte.length);
        System.arraycopy(btContentValue, 2, contentByte, 0, contentByte.length);

        // 获取标题和内容
        int nTitleLen = titleByte.length <= 32 ? titleByte.length : 32;
        // 32 and 120 are byte caps, meaning 16 and 60 UTF-16 units. Both caps are even, so they
        // cut between units, and longer text is dropped without notice.
        int nTextLen = contentByte.length <= 120 ? contentByte.length : 120;

        // PKG通用包头 must 8 bytes
        // a7 b8 data_index data_id pkg_len pkg_len pkg_len pkg_len

        int pkgLength = nTitleLen + nTextLen + 18 + 2 + 1;

        // The 21 fixed bytes are the 13 ahead of the title, the 3 before the body, the 3 for the
        // trailing 90 02 noti triple, and 2 left zero at the end.
        byte[] data = new byte[pkgLength];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[4] = (byte) ((data.length >> 24) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[5] = (byte) ((data.length >> 16) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[6] = (byte) ((data.length >> 8) & 0xff);// pkg length
                                                     // [4,5,6,7]
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) 0x91;
        data[10] = (byte) 0x90;
        data[11] = (byte) 0x10;
        data[12] = (byte) nTitleLen; // length

        int offset = 13;
        System.arraycopy(titleByte, 0, data, offset, nTitleLen);
        offset += nTitleLen;
        data[offset++] = (byte) 0x90;
        data[offset++] = (byte) 0x11;
        data[offset++] = (byte) nTextLen; // length
        System.arraycopy(contentByte, 0, data, offset, nTextLen);
        offset += nTextLen;
        data[offset++] = (byte) 0x90;
        data[offset++] = (byte) 0x02;
        // noti keeps only its low eight bits.
        data[offset++] = (byte) noti;

        data = parser.encrypt(data);
        return data;
    }

    /**
     * Frame of src.length + 14 bytes: 95 at byte 8, the low byte of index at 9, and src.length as
     * 16 bits high first at 10 and 11, then src and two zero bytes. A 100-byte src gives a
     * 114-byte frame with 00 64 at bytes 10 and 11.
     */
    protected byte[] composeMathCode(int index, byte[] src) {
        byte[] data = new byte[src.length + 14];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[4] = (byte) ((data.length >> 24) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[5] = (byte) ((data.length >> 16) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[6] = (byte) ((data.length >> 8) & 0xff);// pkg length
                                                     // [4,5,6,7]
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) 0x95;
        data[9] = (byte) index;
        data[10] = (byte) ((src.length >> 8) & 0xff);
        data[11] = (byte) ((src.length) & 0xff);
        System.arraycopy(src, 0, data, 12, src.length);
        data = parser.encrypt(data);
        return data;
    }

    /**
     * 32-byte frame carrying three six-byte records at 12, 18 and 24, each an id as 32-bit
     * big-endian followed by the first two bytes of its src. Each src must hold at least two
     * bytes, or ArrayIndexOutOfBoundsException is thrown. Bytes 30 and 31 stay zero, and an id1 of
     * 0x01020304 is written as 01 02 03 04.
     */
    protected byte[] composeMathCodeLen(int id1, byte[] src1, int id2,
            byte[] src2, int id3, byte[] src3) {

        byte[] data = new byte[32];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[4] = (byte) ((data.length >> 24) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[5] = (byte) ((data.length >> 16) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[6] = (byte) ((data.length >> 8) & 0xff);// pkg length
                                                     // [4,5,6,7]
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) 0x95;
        data[9] = (byte) 0x00;
        data[10] = (byte) 0x00;// index
        data[11] = (byte) 0x0C;// len

        data[12] = (byte) ((id1 >> 24) & 0xff);
        data[13] = (byte) ((id1 >> 16) & 0xff);
        data[14] = (byte) ((id1 >> 8) & 0xff);
        data[15] = (byte) (id1 & 0xff);
        data[16] = src1[0];
        data[17] = src1[1];

        data[18] = (byte) ((id2 >> 24) & 0xff);
        data[19] = (byte) ((id2 >> 16) & 0xff);
        data[20] = (byte) ((id2 >> 8) & 0xff);
        data[21] = (byte) (id2 & 0xff);
        data[22] = src2[0];
        data[23] = src2[1];

        data[24] = (byte) ((id3 >> 24) & 0xff);
        data[25] = (byte) ((id3 >> 16) & 0xff);
        data[26] = (byte) ((id3 >> 8) & 0xff);
        data[27] = (byte) (id3 & 0xff);
        data[28] = src3[0];
        data[29] = src3[1];

        data = parser.encrypt(data);
        return data;
    }

    /**
     * Works like composeManagerMsg with the same caps and encoding, but without the noti field;
     * when call is true, a 90 01 pair follows the body. The size is title + body + 18, plus 2 for
     * a call. "Hi" and "Ok" give 26 bytes, or 28 as a call, with the last two zero either way.
     */
    protected byte[] composeNotification(String title, String content,
            boolean call) throws UnsupportedEncodingException {
        // -------------------------------------------------------------
        // 获取通知标题和内容 //
        // -------------------------------------------------------------

        // 去掉回车换行
        try {
            content = content.replace("\n", "");
            content = content.replace("\r", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // oldSMS is the room for that extra 90 01 pair: 2 when call is true, otherwise 0.
        int oldSMS = call ? 0x2 : 0x0;// extra state bytes for calls
        byte[] btTitleValue = title.getBytes("unicode");
        byte[] btContentValue = content.getBytes("unicode");
        if (btTitleValue == null || btTitleValue.length < 2) {
            System.out.println(btTitleValue);
            btTitleValue = new byte[] { (byte) 0xFE, (byte) 0xFF };
        }
        if ((btTitleValue[0] == -1) && (btTitleValue[1] == -2)) {// 判断小端unicode
                                                                 // bom头(FF
                                                                 // FE):采用内部表示时需要交换字节顺序
            for (int i = 0; i < btTitleValue.length; i += 2) {
                byte temp = btTitleValue[i];
                btTitleValue[i] = btTitleValue[i + 1];
                btTitleValue[i + 1] = temp;
            }
        }
        if ((btContentValue[0] == -1) && (btContentValue[1] == -2)) {// 判断小端unicode
                                                                     // bom头(FF
                                                                     // FE):采用内部表示时需要交换字节顺序
            for (int i = 0; i < btContentValue.length; i += 2) {
                byte temp = btContentValue[i];
                btContentValue[i] = btContentValue[i + 1];
                btContentValue[i + 1] = temp;
            }
        }

        // 去掉BOM头
        byte[] titleByte = new byte[btTitleValue.length - 2];
        byte[] contentByte = new byte[btContentValue.length - 2];
        System.arraycopy(btTitleValue, 2, titleByte, 0, titleByte.length);
        System.arraycopy(btContentValue, 2, contentByte, 0, contentByte.length);

        // 获取标题和内容
        int nTitleLen = titleByte.length <= 32 ? titleByte.length : 32;
        int nTextLen = contentByte.length <= 120 ? contentByte.length : 120;

        // PKG通用包头 must 8 bytes
        // a7 b8 data_index data_id pkg_len pkg_len pkg_len pkg_len

        int pkgLength = nTitleLen + nTextLen + 18 + oldSMS;

        byte[] data = new byte[pkgLength];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[4] = (byte) ((data.length >> 24) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[5] = (byte) ((data.length >> 16) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[6] = (byte) ((data.length >> 8) & 0xff);// pkg length
                                                     // [4,5,6,7]
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) 0x91;
        data[10] = (byte) 0x90;
        data[11] = (byte) 0x10;
        data[12] = (byte) nTitleLen; // length

        int offset = 13;
        System.arraycopy(titleByte, 0, data, offset, nTitleLen);
        offset += nTitleLen;
        data[offset++] = (byte) 0x90;
        data[offset++] = (byte) 0x11;
        data[offset++] = (byte) nTextLen; // length
        System.arraycopy(contentByte, 0, data, offset, nTextLen);
        offset += nTextLen;
        if (call) {
            data[offset++] = (byte) 0x90;
            data[offset++] = (byte) 0x01; // State
        }

        data = parser.encrypt(data);
        return data;
    }

    /**
     * 12-byte frame with 9f at byte 8 and fc fd at the end. As in the shutdown frame, only the low
     * size byte is set.
     */
    protected byte[] composeReadBattery() {
        byte[] data = new byte[12];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) (0x9f);
        data[10] = (byte) 0xFC; // PKG END
        data[11] = (byte) 0xFD; // PKG END
        data = parser.encrypt(data);
        return data;
    }

    /**
     * Reads 32-byte glyphs at the given offsets from alnebex.font and joins them in argument
     * order. A zero second or third offset marks that slot as absent, so a glyph at offset 0 can
     * only be read as the first. Returns null if the file cannot be prepared or opened; an
     * exception after the buffer is allocated returns it partly filled.
     */
    protected byte[] getGBFont(long fontStart1, long fontStart2,
            long fontStart3) {
        byte[] iconBuffer = null;
        // The font lives in the app's private files directory under a fixed name. A null Context
        // throws NullPointerException here, outside the try below.
        String iconPath = context.getFilesDir().toString() + "/"
                + "alnebex.font";
        File filename = new File(iconPath);
        try {
            // copy the font from the assets to the files dir on first use
            if (!(filename.exists())) {
                // Runs only when the file is missing. The asset is read into a buffer sized by
                // available() and written to the files directory, so later calls read the copy
                // directly.
                InputStream is = context.getResources().getAssets()
                        .open("alnebex.font", AssetManager.ACCESS_RANDOM);
                int lenght = is.available();
                byte[] fontBuffer = new byte[lenght];
                is.read(fontBuffer);
                is.close();

                try {
                    FileOutputStream fos = new FileOutputStream(iconPath);
                    fos.write(fontBuffer);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write deletes the partial file, so the next call finds no file and
                    // repeats the copy instead of reading a short font. The RandomAccessFile below
                    // then fails into the catch, and null is returned.
                    filename.delete();
                }
            }

            RandomAccessFile raf = new RandomAccessFile(iconPath, "r");
            // Zero offsets choose the buffer size: a fontStart2 of 0 reads one glyph, a fontStart3
            // of 0 reads two, and otherwise three are read. Each read lands 32 bytes after the
            // previous one.
            if (fontStart2 == 0) {
                iconBuffer = new byte[32];
                raf.seek(fontStart1);
                raf.read(iconBuffer, 0, 32);
            } else if (fontStart3 == 0) {
                iconBuffer = new byte[64];
                raf.seek(fontStart1);
                raf.read(iconBuffer, 0, 32);
                raf.seek(fontStart2);
                raf.read(iconBuffer, 32, 32);
            } else {
                iconBuffer = new byte[96];
                raf.seek(fontStart1);
                raf.read(iconBuffer, 0, 32);
                raf.seek(fontStart2);
                raf.read(iconBuffer, 32, 32);
                raf.seek(fontStart3);
                raf.read(iconBuffer, 64, 32);
            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconBuffer;
    }

    /**
     * Builds a one-tag configuration write. The switch turns obj into a payload whose first byte
     * counts the bytes after it, and the common code frames it after 9e 00 and the tag's 16-bit
     * value. TAG_CTRL_SHUTDOWN returns its own frame. Any tag or value the switch does not accept
     * ends in IllegalArgumentException, either in its branch or at the null check below.
     */
    protected byte[] writeConfig(ConfigTag tag, Object obj) {
        byte[] wvalue = null;

        switch (tag) {
            default:
                break;
            case TAG_CTRL_SHUTDOWN:
                return composeConfigPacket_shutdown();
            case TAG_BT_BROADCAST_HZ:
            case TAG_ACNS_FLITER:
            case TAG_IBEACON_MAJOR:
            case TAG_IBEACON_MINOR: // 2字节类型
            {
                // Only an Integer is accepted. Its low 16 bits are sent high first after a length
                // of 2, so 70000 (0x11170) goes out as 02 11 70.
                if (obj != null && (obj instanceof Integer)) {
                    int v = Integer.parseInt(obj.toString());
                    wvalue = new byte[] { 2,
                            (byte) (((v >> 8) & 0xff)),
                            (byte) (v & 0xff)
                    };
                } else {
                    throw new IllegalArgumentException("" + obj);
                }
                break;
            }
            case TAG_IBEACON_UUID: {
                if (obj != null && (obj instanceof String)) {
                    // The string is converted to bytes, and the first 16 follow a length of 16. A
                    // conversion shorter than 16 bytes makes arraycopy throw, and anything past 16
                    // bytes is ignored.
                    byte[] str = Converter.strToBytes(obj.toString());
                    wvalue = new byte[17];
                    wvalue[0] = 16;
                    System.arraycopy(str, 0, wvalue, 1, 16);
                } else {
                    throw new IllegalArgumentException("" + obj);
                }
                break;
            }
            case TAG_DEBUG_RECHARGE: {
                if (obj != null && (obj instanceof Integer)) {
                    int v = Integer.parseInt(obj.toString());
                    wvalue = new byte[6];
                    wvalue[0] = 5;
                    // A sign byte, 1 for negative, precedes the magnitude as 32 bits high first,
                    // so -500 becomes 05 01 00 00 01 f4.
                    wvalue[1] = (byte) ((v < 0) ? 1 : 0);
                    v = Math.abs(v);
                    wvalue[2] = (byte) ((v >> 24) & 0xff);
                    wvalue[3] = (byte) ((v >> 16) & 0xff);
                    wvalue[4] = (byte) ((v >> 8) & 0xff);
                    wvalue[5] = (byte) (v & 0xff);
                } else {
                    throw new IllegalArgumentException("" + obj);
                }
                break;
            }
            case TAG_BT_POWER: // 1字节数据
            case TAG_ANTILOST_ENABLE:
            case TAG_ANTILOST_DELAY:
            case TAG_LIGHT_ENABLE:
            case TAG_USER_HEIGHT:
            case TAG_USER_WEIGHT:
            case TAG_USER_SEX:
            case TAG_USER_AGE:
            case TAG_USER_STEPLEN:
            case TAG_MSG_VIBRATE:
            case TAG_OLED_LIGHT:
            case TAG_PRESS_VIBRATE:
            case TAG_HEARTRATE_AUTO_WORK:
                // An Integer keeps its low eight bits and a Boolean becomes 1 or 0, each after a
                // length of 1; for example, 30 gives 01 1e.
                if (obj != null && (obj instanceof Integer)) {
                    wvalue = new byte[] { 1,
                            (byte) Integer.parseInt(obj.toString()) };
                } else if (obj != null && (obj instanceof Boolean)) {
                    wvalue = new byte[] {
                            1,
                            (byte) (((Boolean) obj).booleanValue() ? 1
                                    : 0)
                    };
                } else {
                    throw new IllegalArgumentException("" + obj);
                }
                break;
            case TAG_ALARM: {// 2 * 10 +1
                // Needs exactly two ClockType entries. A wrong type, a null or any other count
                // only breaks out, and the null check after the switch then throws.
                if (obj == null || !(obj instanceof ClockType[])) {
                    break;
                }

                ClockType[] clock = (ClockType[]) obj;
                if (clock == null) {
                    break;
                }

                if (clock.length != 2) {
                    break;
                }

                // Ten bytes follow the length: each clock's open flag, hour and minute, a 9e 23
                // pair, then each clock's workDays. The pair matches the extra 9e 23 that
                // ComposeLEConfig adds after TAG_ALARM.
                wvalue = new byte[] { 10,
                        (byte) (clock[0].isOpen() ? 1 : 0),
                        (byte) clock[0].getHour(),
                        (byte) clock[0].getMin(),
                        (byte) (clock[1].isOpen() ? 1 : 0),
                        (byte) clock[1].getHour(),
                        (byte) clock[1].getMin(),
                        (byte) 0x9e,
                        (byte) 0x23,
                        (byte) clock[0].workDays,
                        (byte) clock[1].workDays,
                };
                break;
            }
            case TAG_DISPLAY_LIGHT: {
                if (obj != null && (obj instanceof Boolean)) {
                    // A Boolean sends 01 01 and the flag. An int[] sends 01 and its first two
                    // elements, so the array needs at least two entries.
                    wvalue = new byte[] {
                            3,// len
                            1, // type
                            1, // catg
                            (byte) (((Boolean) obj).booleanValue() ? 1
                                    : 0)
                    };
                } else if (obj != null && (obj instanceof int[])) {
                    int[] data = (int[]) obj;
                    wvalue = new byte[] {
                            3,// len
                            1, // type
                            (byte) (data[0]),
                            (byte) (data[1])
                    };
                } else {
                    throw new IllegalArgumentException(
                            "Required:Boolean Or int[2],found:"
                                    + (obj == null ? null : obj.getClass()));
                }
                break;
            }
            case TAG_DEVICE_BT_NAME: {
                if (obj != null && (obj instanceof String)) {
                    // Name bytes use the platform default charset, cut at 11 and zero-padded to 11
                    // after the length byte. A non-String obj leaves wvalue null and throws below.
                    byte[] nameByte = obj.toString().getBytes();
                    wvalue = new byte[12];
                    System.arraycopy(nameByte, 0, wvalue, 1,
                            nameByte.length >= 11 ? 11 : nameByte.length);
                    wvalue[0] = 11;
                    System.out.println();
                }
                break;
            }
        } // switch

        if (wvalue == null) {
            throw new IllegalArgumentException("未实现的标识：" + tag);
        }

        // The frame is the payload plus 12 header bytes plus two trailing zero bytes. TAG_USER_AGE
        // with 30 gives a 16-byte frame with 01 1e at bytes 12 and 13.
        byte[] data = new byte[wvalue.length + 12 + 2];
        data[0] = (byte) 0xa7;
        data[1] = (byte) 0xb8;
        data[3] = (byte) 0x01;
        data[4] = (byte) ((data.length >> 24) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[5] = (byte) ((data.length >> 16) & 0xff);// pkg length
                                                      // [4,5,6,7]
        data[6] = (byte) ((data.length >> 8) & 0xff);// pkg length
                                                     // [4,5,6,7]
        data[7] = (byte) (data.length & 0xff);// pkg length [4,5,6,7]
        data[8] = (byte) 0x9e;// TAG_LECONFIG
        // Byte 9 stays zero, and the tag's value goes to bytes 10 and 11, high byte first.
        data[10] = (byte) ((tag.value >> 8) & 0xff);// TAG
        data[11] = (byte) (tag.value & 0xff);// TAG
        System.arraycopy(wvalue, 0, data, 12, wvalue.length);
        data = parser.encrypt(data);
        return data;
    }
}
