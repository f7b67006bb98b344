/*
 * Carries one fileInfo row between DBServer and its callers: the find methods fill every persisted
 * field from a cursor, and addFileInfo, addMultiFileInfo and updatefileInfo read them back as bind
 * values. The key travels as a String, upload_date as a long and the rest as strings.
 * deviceNickName has no column in the table and is not touched by DBServer, so it stays null
 * unless a caller sets it.
 */
package drarolin.com.bravitor.db;

public class FileInfoBean {

    /**
     * Text form of the autoincrement key; updatefileInfo matches rows on it, so it must be set
     * before an update.
     */
    private String fileInfo_id;
    /**
     * The duplicate check and every ordering in DBServer use this value as text.
     */
    private String fileNumber;
    private String dev_uid;
    /**
     * Stored in a text column; addMultiFileInfo binds it as a long, and the find methods read it
     * back with getLong.
     */
    private long upload_date;
    private String src_filename;
    private String url;
    private String msg_type;
    private String file_type;
    private String from_where;
    private String from_id;
    private String deviceNickName;
    /**
     * setFileInfoHasRead writes "1" here; other values are whatever the caller stored.
     */
    private String has_read;

    public String getDev_uid() {
        return dev_uid;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getFileInfo_id() {
        return fileInfo_id;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getFrom_id() {
        return from_id;
    }

    public String getFrom_where() {
        return from_where;
    }

    public String getHas_read() {
        return has_read;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getSrc_filename() {
        return src_filename;
    }

    public long getUpload_date() {
        return upload_date;
    }

    public String getUrl() {
        return url;
    }

    public void setDev_uid(String dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setFileInfo_id(String fileInfo_id) {
        this.fileInfo_id = fileInfo_id;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public void setHas_read(String has_read) {
        this.has_read = has_read;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setSrc_filename(String src_filename) {
        this.src_filename = src_filename;
    }

    public void setUpload_date(long upload_date) {
        this.upload_date = upload_date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileInfoBean{" +
                "fileInfo_id='" + fileInfo_id + '\'' +
                "fileNumber='" + fileNumber + '\'' +
                "dev_uid='" + dev_uid + '\'' +
                ", upload_date=" + upload_date +
                ", src_filename='" + src_filename + '\'' +
                ", url='" + url + '\'' +
                ", msg_type='" + msg_type + '\'' +
                ", file_type='" + file_type + '\'' +
                ", from_where='" + from_where + '\'' +
                ", from_id='" + from_id + '\'' +
                ", deviceNickName='" + deviceNickName + '\'' +
                ", has_read='" + has_read + '\'' +
                '}';
    }
}
