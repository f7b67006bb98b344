/*
 * Wraps the SQLite database from DBHelper with inserts, lookups, deletions and updates on its
 * fileInfo and accessTime tables, mapping each row to a FileInfoBean or AccessTimeBean. One
 * writable handle is opened in the constructor and shared by every method except deletefileInfo;
 * close() releases it and open() must run before further use. The four filtered queries build
 * their SQL step by step, appending each clause's placeholders and its arguments together so the
 * two stay in the same order, with bindInList expanding a comma-separated device list into one
 * placeholder per id.
 */
package drarolin.com.bravitor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import static drarolin.com.bravitor.utils.Logger.ee;

import java.util.ArrayList;
import java.util.List;

public class DBServer {
    /**
     * Shared handle read by every method but deletefileInfo; set in the constructor and again by
     * open().
     */
    private SQLiteDatabase  mWritableDatabase;
    private  DBHelper dbhelper;

    /**
     * Getting the writable handle here makes DBHelper create or upgrade the file before the first
     * query, on the constructing thread.
     */
    public DBServer(Context context) {
        dbhelper=new DBHelper(context);
        mWritableDatabase=dbhelper.getWritableDatabase();
    }

    /**
     * The key autoincrements; last_access_time is a long, but the column's text affinity stores it
     * as text.
     */
    public void addAccessTime(AccessTimeBean accessTimeBean) {
        mWritableDatabase.execSQL("insert into accessTime("
                        + "dev_uid,"
                        + "last_access_time)"
                        + " values(?,?)"
                ,new Object[]{
                        accessTimeBean.getDev_uid(),
                        accessTimeBean.getLast_access_time()

                });
    }

    /**
     * Unlike addMultiFileInfo this does not check for an existing fileNumber, so calling it twice
     * stores two rows; values are bound in the listed column order.
     */
    public void addFileInfo(FileInfoBean fileInfoBean) {
        mWritableDatabase.execSQL(
                "insert into fileInfo("
                        + "fileNumber,"
                        + "dev_uid,"
                        + "upload_date,"
                        + "src_filename,"
                        + "url,"
                        + "msg_type,"
                        + "file_type,"
                        + "from_where,"
                        + "from_id,"
                        + "has_read)"
                        + " values(?,?,?,?,?,?,?,?,?,?)"
                , new Object[]{
                        fileInfoBean.getFileNumber(),
                        fileInfoBean.getDev_uid(),
                        fileInfoBean.getUpload_date(),
                        fileInfoBean.getSrc_filename(),
                        fileInfoBean.getUrl(),
                        fileInfoBean.getMsg_type(),
                        fileInfoBean.getFile_type(),
                        fileInfoBean.getFrom_where(),
                        fileInfoBean.getFrom_id() ,
                        fileInfoBean.getHas_read()
                });
    }

    public void addMultiFileInfo(List<FileInfoBean> lFileInfoBeans) {
        // Compiled once and reused for every row; clearBindings after each execute resets all ten
        // slots.
        SQLiteStatement bind = mWritableDatabase.compileStatement(
                "insert into fileInfo("
                        + "fileNumber,"
                        + "dev_uid,"
                        + "upload_date,"
                        + "src_filename,"
                        + "url,"
                        + "msg_type,"
                        + "file_type,"
                        + "from_where,"
                        + "from_id,"
                        + "has_read)"
                        + " values(?,?,?,?,?,?,?,?,?,?)");
        // All inserts share one transaction: if any bind or execute throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
        // bindString rejects null, so one bean with a null string field aborts every insert in the
        // list.
        mWritableDatabase.beginTransaction();
        try {
        for (int index = 0; index < lFileInfoBeans.size(); index++) {

            // The check runs on the same connection inside the open transaction, so it also sees
            // rows inserted earlier in this loop. Example: numbers A, B, A with A already stored
            // inserts only B, and B, C, C with none stored inserts B and C once each.
            if (isFileInfoExist(lFileInfoBeans.get(index).getFileNumber())) {
                continue;
            } else {
                bind.bindString(1, lFileInfoBeans.get(index).getFileNumber());
                bind.bindString(2, lFileInfoBeans.get(index).getDev_uid());
                // Bound as a long; the text column stores it as text.
                bind.bindLong(3, lFileInfoBeans.get(index).getUpload_date());
                bind.bindString(4, lFileInfoBeans.get(index).getSrc_filename());
                bind.bindString(5, lFileInfoBeans.get(index).getUrl());
                bind.bindString(6, lFileInfoBeans.get(index).getMsg_type());
                bind.bindString(7, lFileInfoBeans.get(index).getFile_type());
                bind.bindString(8, lFileInfoBeans.get(index).getFrom_where());
                bind.bindString(9, lFileInfoBeans.get(index).getFrom_id());
                bind.bindString(10, lFileInfoBeans.get(index).getHas_read());

                bind.execute();
                bind.clearBindings();
            }
        }
        // Reached only when every row was either skipped or inserted without error.
        mWritableDatabase.setTransactionSuccessful();
        } finally {
            mWritableDatabase.endTransaction();
            // The statement is released after the transaction ends, whether it committed or rolled
            // back.
            bind.close();
        }
    }

    /**
     * Deletes access rows below the cutoff. Both sides are text, so the comparison is by
     * characters: for equal-length times this matches numeric order, but "9" counts as greater
     * than "10".
     */
    public void clearOver15DaysAccessTime(String time) {
        ee("delete from accessTime where last_access_time<"+time);
        mWritableDatabase.execSQL("delete from accessTime where last_access_time<?",
                new Object[]{time});

    }

    /**
     * Same cutoff rule as clearOver15DaysAccessTime, applied to upload_date.
     */
    public void clearOver15DaysFileInfo(String time) {
        ee("delete from fileInfo where upload_date<"+time);
        mWritableDatabase.execSQL("delete from fileInfo where upload_date<?",
                new Object[]{time});

    }

    /**
     * Closes only the handle, not the helper; every method that reads mWritableDatabase needs
     * open() first afterwards.
     */
    public void close() {
        mWritableDatabase.close();
    }

    /**
     * Turns a comma-separated id list into placeholders, appending each value to args in the same
     * order. Example: a, 'b', "c""d" adds a, b and c"d to args and returns ?,?,?.
     */
    private static String bindInList(String ids, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        // Splitting comes first, so a comma always separates values even inside quotes;
        // String.split drops trailing empty pieces, so "a,b," gives two values.
        for (String id : ids.split(",")) {
            String value = id.trim();
            if (value.length() >= 2) {
                char first = value.charAt(0);
                // Only a value wrapped in the same quote character at both ends is unwrapped, and
                // a doubled quote inside becomes one; a lone quote character stays as it is
                // because the length test needs at least two characters.
                if ((first == '\'' || first == '"') && value.charAt(value.length() - 1) == first) {
                    String quote = String.valueOf(first);
                    value = value.substring(1, value.length() - 1).replace(quote + quote, quote);
                }
            }
            // Commas go between placeholders only, never before the first.
            if (placeholders.length() > 0)
                placeholders.append(',');
            placeholders.append('?');
            args.add(value);
        }
        return placeholders.toString();
    }

    public void open() {
        // The helper returns its cached handle if it is still open, otherwise it reopens the file.
        mWritableDatabase =dbhelper.getWritableDatabase();
    }

    /**
     * Matches the integer key against the string id. This method takes its handle from the
     * helper, which is the shared handle, so it leaves it open.
     */
    public void deletefileInfo(String fileInfo_id) {
        SQLiteDatabase db = this.dbhelper.getWritableDatabase();
        db.execSQL(
                "delete from fileInfo where fileInfo_id=?",
                new Object[]{fileInfo_id});
    }



    /**
     * No ORDER BY, so rows come in whatever order SQLite yields; deviceNickName is left null.
     */
    public List<FileInfoBean> findAllFileInfo() {
        List<FileInfoBean> fileInfos = new ArrayList<>();

        Cursor cursor = mWritableDatabase.rawQuery("select * from fileInfo ",
                null);
        while (cursor.moveToNext()) {
            FileInfoBean fileInfo = new FileInfoBean();
            // The key is read as a string to match the bean's String field.
            fileInfo.setFileInfo_id(cursor.getString(cursor
                    .getColumnIndex("fileInfo_id")));
            fileInfo.setFileNumber(cursor.getString(cursor.getColumnIndex("fileNumber")));
            fileInfo.setDev_uid(cursor.getString(cursor.getColumnIndex("dev_uid")));
            // upload_date is stored as text; getLong converts it back to a number.
            fileInfo.setUpload_date(cursor.getLong(cursor.getColumnIndex("upload_date")));
            fileInfo.setSrc_filename(cursor.getString(cursor.getColumnIndex("src_filename")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setMsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
            fileInfo.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
            fileInfo.setFrom_where(cursor.getString(cursor.getColumnIndex("from_where")));
            fileInfo.setFrom_id(cursor.getString(cursor.getColumnIndex("from_id")));
            fileInfo.setHas_read(cursor.getString(cursor.getColumnIndex("has_read")));


            fileInfos.add(fileInfo);
        }
        cursor.close();
        return fileInfos;
    }

    /**
     * Returns the next page below a given fileNumber: rows with fileNumber smaller than fileNum
     * that pass the device, date and type filters, largest first, at most 50. delay and msg_type
     * must be non-null because equals is called on them.
     */
    public List<FileInfoBean> findBehind50FileInfo(String fileNum,
                                                          String device_id, String delay, String start_date,
                                                          String end_date, String msg_type, String device_ids) {

        List<FileInfoBean> fileInfos = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Cursor cursor;
        String sql = "select * from fileInfo where fileNumber<?";
        // fileNum is added first because its placeholder is first in the statement; each later
        // clause appends its text and its arguments together to keep positions aligned.
        args.add(fileNum);
        // A non-empty device_ids list replaces the single device_id; with a list, device_id is
        // ignored.
        if (device_ids != null && !device_ids.isEmpty())
            sql += " and dev_uid in (" + bindInList(device_ids, args) + ")";
        else {
            sql += " and dev_uid=?";
            args.add(String.valueOf(device_id));
        }

        // The literal "all" skips the date filter; any other delay keeps rows from start_date to
        // end_date, both ends included.
        if (!delay.equals("all")) {
            sql += " and upload_date between ? and ?";
            args.add(String.valueOf(start_date));
            args.add(String.valueOf(end_date));
        }

        if (!msg_type.equals("all")) {
            sql += " and msg_type=?";
            args.add(msg_type);
        }

        // limit 0,50 means offset 0 and at most 50 rows. fileNumber is text, so both the < test
        // and the descending order compare characters, not numbers.
        sql += " order by fileNumber desc limit 0,50";
        ee("findBehind50FileInfo sql: " + sql);
        cursor = mWritableDatabase.rawQuery(sql, args.toArray(new String[0]));

        while (cursor.moveToNext()) {
            FileInfoBean fileInfo = new FileInfoBean();
            fileInfo.setFileInfo_id(cursor.getString(cursor
                    .getColumnIndex("fileInfo_id")));
            fileInfo.setFileNumber(cursor.getString(cursor.getColumnIndex("fileNumber")));
            fileInfo.setDev_uid(cursor.getString(cursor.getColumnIndex("dev_uid")));
            fileInfo.setUpload_date(cursor.getLong(cursor.getColumnIndex("upload_date")));
            fileInfo.setSrc_filename(cursor.getString(cursor.getColumnIndex("src_filename")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setMsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
            fileInfo.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
            fileInfo.setFrom_where(cursor.getString(cursor.getColumnIndex("from_where")));
            fileInfo.setFrom_id(cursor.getString(cursor.getColumnIndex("from_id")));
            fileInfo.setHas_read(cursor.getString(cursor.getColumnIndex("has_read")));

            fileInfos.add(fileInfo);
        }
        cursor.close();
        return fileInfos;
    }

    /**
     * First page for the same filters as findBehind50FileInfo: the 50 largest fileNumbers, with no
     * lower bound.
     */
    public List<FileInfoBean> findNewest50FileInfos(String dev_uid,
                                                           String delay, String start_date, String end_date, String msg_type, String device_ids) {
        List<FileInfoBean> fileInfos = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Cursor cursor;
        String sql = "select * from fileInfo";
        // Here the device clause opens the WHERE, so every optional clause after it can start with
        // and.
        if (device_ids != null && !device_ids.isEmpty())
            sql += " where dev_uid in (" + bindInList(device_ids, args) + ")";
        else {
            sql += " where dev_uid=?";
            args.add(String.valueOf(dev_uid));
        }

        if (!delay.equals("all")) {
            sql += " and upload_date between ? and ?";
            args.add(String.valueOf(start_date));
            args.add(String.valueOf(end_date));
        }

        if (!msg_type.equals("all")) {
            sql += " and msg_type=?";
            args.add(msg_type);
        }

        sql += " order by fileNumber desc limit 0,50";
        ee("findNewest50FileInfos sql: " + sql);
        cursor = mWritableDatabase.rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {

            FileInfoBean fileInfo = new FileInfoBean();
            fileInfo.setFileInfo_id(cursor.getString(cursor
                    .getColumnIndex("fileInfo_id")));
            fileInfo.setFileNumber(cursor.getString(cursor.getColumnIndex("fileNumber")));
            fileInfo.setDev_uid(cursor.getString(cursor.getColumnIndex("dev_uid")));
            fileInfo.setUpload_date(cursor.getLong(cursor.getColumnIndex("upload_date")));
            fileInfo.setSrc_filename(cursor.getString(cursor.getColumnIndex("src_filename")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setMsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
            fileInfo.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
            fileInfo.setFrom_where(cursor.getString(cursor.getColumnIndex("from_where")));
            fileInfo.setFrom_id(cursor.getString(cursor.getColumnIndex("from_id")));
            fileInfo.setHas_read(cursor.getString(cursor.getColumnIndex("has_read")));

            fileInfos.add(fileInfo);
        }
        cursor.close();
        return fileInfos;
    }

    /**
     * Returns all access rows for one device, newest last_access_time first, so element 0 is the
     * latest; the list is empty when the device has none.
     */
    public List<AccessTimeBean> findNewestAccessTime(String device_id) {
        List accessTimes = new ArrayList<>();
        // last_access_time is a text column, so this ordering compares characters.
        Cursor cursor = mWritableDatabase.rawQuery("select * from accessTime where dev_uid=? order by last_access_time desc", new String[]{
                device_id
        });

        while (cursor.moveToNext()) {

            AccessTimeBean accessTimeBean = new AccessTimeBean();
            accessTimeBean.setDev_uid(cursor.getString(cursor.getColumnIndex("dev_uid")));
            accessTimeBean.setAccessTime_id(cursor.getInt(cursor
                    .getColumnIndex("accessTime_id")));
            accessTimeBean.setLast_access_time(cursor.getLong(cursor
                    .getColumnIndex("last_access_time")));


            accessTimes.add(accessTimeBean);
        }
        cursor.close();
        return accessTimes;

    }

    /**
     * Returns every row with upload_date above last_date that passes the same filters, with no row
     * limit.
     */
    public List<FileInfoBean> findRefreshFileInfos(int last_date,
                                                          String dev_uid, String delay, String start_date, String end_date, String msg_type, String device_ids) {
        List<FileInfoBean> fileInfos = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Cursor cursor ;
        // last_date is an int written into the SQL as digits rather than bound, so it takes no
        // slot in args and the first argument belongs to the device clause.
        String sql = "select * from fileInfo where upload_date>" + last_date;
        if (device_ids != null && !device_ids.isEmpty())
            sql += " and dev_uid in (" + bindInList(device_ids, args) + ")";
        else {
            sql += " and dev_uid=?";
            args.add(String.valueOf(dev_uid));
        }

        if (!delay.equals("all")) {
            sql += " and upload_date between ? and ?";
            args.add(String.valueOf(start_date));
            args.add(String.valueOf(end_date));
        }

        if (!msg_type.equals("all")) {
            sql += " and msg_type=?";
            args.add(msg_type);
        }

        sql += " order by fileNumber desc";
        ee("findRefreshFileInfos sql: " + sql);
        cursor = mWritableDatabase.rawQuery(sql, args.toArray(new String[0]));

        while (cursor.moveToNext()) {

            FileInfoBean fileInfo = new FileInfoBean();
            fileInfo.setFileInfo_id(cursor.getString(cursor
                    .getColumnIndex("fileInfo_id")));
            fileInfo.setFileNumber(cursor.getString(cursor.getColumnIndex("fileNumber")));
            fileInfo.setDev_uid(cursor.getString(cursor.getColumnIndex("dev_uid")));
            fileInfo.setUpload_date(cursor.getLong(cursor.getColumnIndex("upload_date")));
            fileInfo.setSrc_filename(cursor.getString(cursor.getColumnIndex("src_filename")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setMsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
            fileInfo.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
            fileInfo.setFrom_where(cursor.getString(cursor.getColumnIndex("from_where")));
            fileInfo.setFrom_id(cursor.getString(cursor.getColumnIndex("from_id")));
            fileInfo.setHas_read(cursor.getString(cursor.getColumnIndex("has_read")));

            fileInfos.add(fileInfo);
        }
        cursor.close();
        return fileInfos;
    }

    /**
     * Builds the same query as findNewest50FileInfos and also logs the resulting list.
     */
    public List<FileInfoBean> findSelect50FileInfo(String dev_uid,
                                                          String delay, String start_date, String end_date, String msg_type, String device_ids) {
        List<FileInfoBean> mList = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Cursor cursor;
        String sql = "select * from fileInfo";
        if (device_ids != null && !device_ids.isEmpty())
            sql += " where dev_uid in (" + bindInList(device_ids, args) + ")";
        else {
            sql += " where dev_uid=?";
            args.add(String.valueOf(dev_uid));
        }

        if (!delay.equals("all")) {
            sql += " and upload_date between ? and ?";
            args.add(String.valueOf(start_date));
            args.add(String.valueOf(end_date));
        }

        if (!msg_type.equals("all")) {
            sql += " and msg_type=?";
            args.add(msg_type);
        }

        sql += " order by fileNumber desc limit 0,50";
        ee("findSelect50FileInfo sql: " + sql);
        cursor = mWritableDatabase.rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {

            FileInfoBean fileInfo = new FileInfoBean();
            fileInfo.setFileInfo_id(cursor.getString(cursor
                    .getColumnIndex("fileInfo_id")));
            fileInfo.setFileNumber(cursor.getString(cursor.getColumnIndex("fileNumber")));
            fileInfo.setDev_uid(cursor.getString(cursor.getColumnIndex("dev_uid")));
            fileInfo.setUpload_date(cursor.getLong(cursor.getColumnIndex("upload_date")));
            fileInfo.setSrc_filename(cursor.getString(cursor.getColumnIndex("src_filename")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setMsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
            fileInfo.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
            fileInfo.setFrom_where(cursor.getString(cursor.getColumnIndex("from_where")));
            fileInfo.setFrom_id(cursor.getString(cursor.getColumnIndex("from_id")));
            fileInfo.setHas_read(cursor.getString(cursor.getColumnIndex("has_read")));


            mList.add(fileInfo);
        }
        cursor.close();
        // Logs the whole list through FileInfoBean.toString.
        ee("findSelectDevice50FileInfo localArrayList:" + mList);
        return mList;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst lands on it and column 0 holds the
     * match count; any count above zero means the number exists.
     */
    public boolean isFileInfoExist(String fileNum) {
        Cursor cursor = mWritableDatabase.rawQuery("select count(*)  from fileInfo where fileNumber=?", new String[]{
                fileNum
        });
        cursor.moveToFirst();
        if (cursor.getLong(0) > 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;

    }

    /**
     * Marks every row with this fileNumber as read by storing the text "1"; a number with no row
     * changes nothing.
     */
    public void setFileInfoHasRead(String fileNumber) {

        ee("update fileInfo set has_read=1  where fileNumber=" + fileNumber);

        mWritableDatabase.execSQL(
                "update fileInfo set has_read=?  where fileNumber=?",
                new Object[]{"1", fileNumber});

    }

    /**
     * Overwrites all ten data columns of the row whose key equals fileInfo_id, so the bean must
     * carry every field, not just the changed ones; an id matching no row updates nothing.
     */
    public void updatefileInfo(FileInfoBean fileInfo) {

        mWritableDatabase.execSQL(
                "update fileInfo set fileNumber=?,dev_uid=?,upload_date=?,src_filename=?,url=?,msg_type=?,file_type=?,from_where=?,from_id=?,has_read=?  where fileInfo_id=?",
                new Object[]{
                        fileInfo.getFileNumber(),
                        fileInfo.getDev_uid(),
                        fileInfo.getUpload_date(),
                        fileInfo.getSrc_filename(),
                        fileInfo.getUrl(),
                        fileInfo.getMsg_type(),
                        fileInfo.getFile_type(),
                        fileInfo.getFrom_where(),
                        fileInfo.getFrom_id(),
                        fileInfo.getHas_read(),
                        fileInfo.getFileInfo_id()});
    }
}
