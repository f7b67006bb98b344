/*
 * Builds entries for a filtered message list from stored file records and re-filters entries
 * already built. createMessageItem derives the display dates either from fixed offsets in a
 * record's URL and source file name or from its upload timestamp, then keeps the record only if it
 * passes the device, date and type filters; selectMessageItem applies the same filters to an
 * existing MesssageItem. In each filter array index 0 is a match-all entry, and typeList indexes 1
 * to 4 stand for the four handled message types. ITEMS and SELECT_ITEMS are static lists that the
 * add methods append to.
 */
package drarolin.com.bravitor;

import android.content.Context;

import drarolin.com.bravitor.db.FileInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息内容
 */
public class MessageContent {

    /**
     * Static, so the contents outlive any one screen and every caller sees the same list; the add
     * methods append without checking for duplicates and without any locking.
     */
    public static final List<MesssageItem> ITEMS = new ArrayList<MesssageItem>();
    public static final List<MesssageItem> SELECT_ITEMS = new ArrayList<MesssageItem>();

    public static void addItem(MesssageItem item) {
        ITEMS.add(item);
    }

    public static void addSelectItem(MesssageItem item) {
        SELECT_ITEMS.add(item);
    }

    /**
     * Returns null when the message type is not one of the four handled, when any filter argument
     * is null, or when the record fails a filter. msg_type, url and each array's used entries must
     * be non-null, since they are dereferenced directly.
     */
    public static MesssageItem createMessageItem(Context mContext, FileInfoBean fileInfo,
                                                 String deviceFilter, String yearDate, String typeFilter,
                                                 String[] yearDateList, String[] typeList, String[] deviceArray) {
        String msg_type = fileInfo.getMsg_type();
        String file_type = fileInfo.getFile_type();
        String uploadStr = fileInfo.getUrl();
        String src_filename = fileInfo.getSrc_filename();
        // Offsets below count from the start of "com/": the four characters after it are the year,
        // the next two the month, the next two the day.
        int index = uploadStr.indexOf("com/");
        String content = "";
        String year_month = "";// 存储年 月
        String contentTime = "";// 存储日期时间
        String device = fileInfo.getDev_uid();
        String deviceNickName = fileInfo.getDeviceNickName();
        int setImgType = -1;
        // Only when the URL reaches past the day digits; a shorter URL leaves year_month and
        // content empty.
        if (index + 12 < uploadStr.length()) {
            // 根据文件内容字符串，提取年月日
            year_month = uploadStr.substring(index + 4, index + 8) + mContext.getResources().getString(R.string.year) + uploadStr.substring(index + 8, index + 10)
                    + mContext.getResources().getString(R.string.year_month);
            // The hour and minute come from src_filename positions 1 to 5 with every '-' turned
            // into ':', so that name must be at least six characters long.
            content = uploadStr.substring(index + 8, index + 10) + mContext.getResources().getString(R.string.drarolin_month) + uploadStr.substring(index + 10, index + 12)
                    + mContext.getResources().getString(R.string.drarolin_day) + "  " + src_filename.substring(1, 6).replaceAll("-", ":");
        }
        if (msg_type.equals("alarm")) {//抓拍
            if (index + 18 < uploadStr.length()) {
                // Read backwards from the URL's end, skipping one separator between pairs and
                // dropping the last four characters; e.g. for length 40 the hour is positions 28
                // to 29, the minute 31 to 32 and the second 34 to 35.
                contentTime = uploadStr.substring(index + 4, index + 8) + "-" + uploadStr.substring(index + 8, index + 10) + "-"
                        + uploadStr.substring(index + 10, index + 12) + " " + uploadStr.substring(uploadStr.length() - 12, uploadStr.length() - 10) + ":"
                        + uploadStr.substring(uploadStr.length() - 9, uploadStr.length() - 7) + ":"
                        + uploadStr.substring(uploadStr.length() - 6, uploadStr.length() - 4);
            }
            // setImgType 0 to 3 follows the order alarm, call, InnerCall, LowBattery and becomes
            // the item's type.
            setImgType = 0;
        } else if (msg_type.equals("call")) {//call 来电
            if (index + 18 < uploadStr.length()) {
                contentTime = uploadStr.substring(index + 4, index + 8) + "-" + uploadStr.substring(index + 8, index + 10) + "-"
                        + uploadStr.substring(index + 10, index + 12) + " " + uploadStr.substring(uploadStr.length() - 12, uploadStr.length() - 10) + ":"
                        + uploadStr.substring(uploadStr.length() - 9, uploadStr.length() - 7) + ":"
                        + uploadStr.substring(uploadStr.length() - 6, uploadStr.length() - 4);
            }
            setImgType = 1;
        } else if (msg_type.equals("InnerCall")) {
            setImgType = 2;
            contentTime = timeStamp2Date(fileInfo.getUpload_date(), null);
            if (contentTime != null) {
                year_month = contentTime.substring(0, 4) + mContext.getResources().getString(R.string.year) + contentTime.substring(5, 7)
                        + mContext.getResources().getString(R.string.year_month);
                content = contentTime.substring(5, 7) + mContext.getResources().getString(R.string.drarolin_month) + contentTime.substring(8, 10)
                        + mContext.getResources().getString(R.string.drarolin_day) + "  " + contentTime.substring(11, 16);
            }
        } else if (msg_type.equals("LowBattery")) {
            setImgType = 3;
            contentTime = timeStamp2Date(fileInfo.getUpload_date(), null);
            if (contentTime != null) {
                year_month = contentTime.substring(0, 4) + mContext.getResources().getString(R.string.year) + contentTime.substring(5, 7)
                        + mContext.getResources().getString(R.string.year_month);
                content = contentTime.substring(5, 7) + mContext.getResources().getString(R.string.drarolin_month) + contentTime.substring(8, 10)
                        + mContext.getResources().getString(R.string.drarolin_day) + "  " + contentTime.substring(11, 16);
            }
        } else {
            return null;
        }

        String fileNumber = fileInfo.getFileNumber();
        String has_read = fileInfo.getHas_read();
        String from_id = fileInfo.getFrom_id();

        // The device filter passes when it equals deviceArray[0], the match-all entry, or the
        // record's own device id; a null device id fails even under match-all.
        if (deviceFilter != null && device != null &&
                (deviceArray[0].equals(deviceFilter) || device.equals(deviceFilter))) {
            // yearDateList[0] accepts any date; otherwise the else branch compares the filter with
            // the first six or the first five characters of content, which begins with the month
            // and its suffix.
            if (yearDate != null && yearDateList[0].equals(yearDate)) {
                // typeList[0] accepts every type; typeList[1] to [4] accept only alarm, call,
                // InnerCall and LowBattery respectively.
                if (typeFilter != null && (typeList[0].equals(typeFilter) ||
                        (typeList[1].equals(typeFilter) && msg_type.equals("alarm"))
                        || (typeList[2].equals(typeFilter) && msg_type.equals("call"))
                        || (typeList[3].equals(typeFilter) && msg_type.equals("InnerCall"))
                        || (typeList[4].equals(typeFilter) && msg_type.equals("LowBattery")))) {
                    // Arguments follow the constructor's order, so the item's year_month is stored
                    // empty, content lands in time, year_month in date and msg_type in content.
                    return new MesssageItem("", content, year_month, msg_type, deviceNickName,
                            setImgType, uploadStr, file_type, src_filename, device,
                            contentTime, has_read, fileNumber, from_id);
                }
            } else if (yearDate != null && content != null && content.length() >= 6 && (content.substring(0, 6).equals(yearDate)
                    || content.substring(0, 5).equals(yearDate))) {
                if (typeFilter != null && (typeList[0].equals(typeFilter) ||
                        (typeList[1].equals(typeFilter) && msg_type.equals("alarm"))
                        || (typeList[2].equals(typeFilter) && msg_type.equals("call"))
                        || (typeList[3].equals(typeFilter) && msg_type.equals("InnerCall"))
                        || (typeList[4].equals(typeFilter) && msg_type.equals("LowBattery")))) {
                    return new MesssageItem("", content, year_month, msg_type, deviceNickName,
                            setImgType, uploadStr, file_type, src_filename, device,
                            contentTime, has_read, fileNumber, from_id);
                }
            }
        }
        return null;
    }

    /**
     * Re-applies the three filters to an item built earlier, reading its message type from the
     * content field and its month-day text from time, and returns a new item with the same values,
     * or null when a filter fails or an argument is null.
     */
    public static MesssageItem selectMessageItem(MesssageItem messsageItem,
                                                 String deviceFilter, String yearDate, String typeFilter,
                                                 String[] yearDateList, String[] typeList, String[] deviceArray) {
        String year_month = messsageItem.year_month;
        String content = messsageItem.content;
        String contentDevice = messsageItem.contentDevice;
        int type = messsageItem.type;
        String time = messsageItem.time;
        String date = messsageItem.date;
        String path = messsageItem.path;
        String file_type = messsageItem.file_type;
        String src_filename = messsageItem.src_filename;
        String device = messsageItem.dev_uid;
        String upload_time = messsageItem.upload_time;
        String has_read = messsageItem.has_read;
        String fileNumber = messsageItem.fileNumber;
        String from_id = messsageItem.from_id;

        if (deviceFilter != null && device != null
                && (deviceArray[0].equals(deviceFilter) || device.equals(deviceFilter))) {
            if (yearDate != null && yearDateList[0].equals(yearDate)) {
                if (typeFilter != null
                        && (typeList[0].equals(typeFilter)
                        || (typeList[1].equals(typeFilter) && content.equals("alarm"))
                        || (typeList[2].equals(typeFilter) && content.equals("call"))
                        || (typeList[3].equals(typeFilter) && content.equals("InnerCall"))
                        || (typeList[4].equals(typeFilter) && content.equals("LowBattery")))) {
                    // Passed in constructor order, so every value lands back in the field it was
                    // read from.
                    return new MesssageItem(year_month, time, date, content, contentDevice,
                            type, path, file_type, src_filename, device,
                            upload_time, has_read, fileNumber, from_id);
                }
            } else if (yearDate != null && time != null && time.length() >= 6 && (time.substring(0, 6).equals(yearDate)
                    || time.substring(0, 5).equals(yearDate))) {
                if (typeFilter != null
                        && (typeList[0].equals(typeFilter)
                        || (typeList[1].equals(typeFilter) && content.equals("alarm")) ||
                        (typeList[2].equals(typeFilter) && content.equals("call"))
                        || (typeList[3].equals(typeFilter) && content.equals("InnerCall"))
                        || (typeList[4].equals(typeFilter) && content.equals("LowBattery")))) {
                    return new MesssageItem(year_month, time, date, content, contentDevice,
                            type, path, file_type, src_filename, device,
                            upload_time, has_read, fileNumber, from_id);
                }
            }
        }
        return null;
    }

    /**
     * Converts Unix seconds to text by multiplying by 1000 for Date's milliseconds, e.g. 86400
     * becomes 86400000; a null or empty pattern falls back to yyyy-MM-dd HH:mm:ss, formatted in
     * the default time zone and locale.
     */
    public static String timeStamp2Date(long seconds, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(seconds * 1000));
    }

    /**
     * Immutable list row; the constructor takes its values in an order that differs from the field
     * order, so arguments must be passed by position with care.
     */
    public static class MesssageItem {
        /**
         * Set to the empty string by createMessageItem and carried over unchanged by
         * selectMessageItem.
         */
        public final String year_month;
        public final String content;// 消息类型
        public final String contentDevice;// 设备
        public final int type;
        public final String time;// 月日 时分
        public final String date;// 年月
        public final String path;
        public final String file_type;
        public final String src_filename;
        public final String dev_uid;
        public final String upload_time;
        public final String has_read;
        public final String fileNumber;
        public final String from_id;

        /**
         * Parameter order is year_month, time, date, content; content holds the message type
         * string that selectMessageItem matches against.
         */
        public MesssageItem(String year_month, String time, String date, String content,
                            String contentDevice, int type, String path, String file_type,
                            String src_filename, String dev_uid, String upload_time,
                            String has_read, String fileNumber, String from_id) {
            this.year_month = year_month;
            this.content = content;
            this.contentDevice = contentDevice;//nickname
            this.type = type;// image resource
            this.time = time;
            this.date = date;
            this.path = path;
            this.file_type = file_type;
            this.src_filename = src_filename;
            this.dev_uid = dev_uid;
            this.upload_time = upload_time;
            this.has_read = has_read;
            this.fileNumber = fileNumber;
            this.from_id = from_id;
        }

        /**
         * Lists every field, for logging.
         */
        @Override
        public String toString() {
            return "MesssageItem{" +
                    "year_month='" + year_month + '\'' +
                    ", content='" + content + '\'' +
                    ", contentDevice='" + contentDevice + '\'' +
                    ", type=" + type +
                    ", time='" + time + '\'' +
                    ", date='" + date + '\'' +
                    ", path='" + path + '\'' +
                    ", file_type='" + file_type + '\'' +
                    ", src_filename='" + src_filename + '\'' +
                    ", dev_uid='" + dev_uid + '\'' +
                    ", upload_time='" + upload_time + '\'' +
                    ", has_read='" + has_read + '\'' +
                    ", fileNumber='" + fileNumber + '\'' +
                    ", from_id='" + from_id + '\'' +
                    '}';
        }
    }
}
