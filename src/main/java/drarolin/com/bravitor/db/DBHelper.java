/*
 * Creates info.db with two tables, fileInfo and accessTime, through the SQLiteOpenHelper
 * callbacks. The framework calls onCreate when the file has no schema yet and onUpgrade when the
 * stored version is lower than 2, while onOpen and close only add log lines. DBServer builds one
 * helper and takes its writable handle from it.
 */
package drarolin.com.bravitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static drarolin.com.bravitor.utils.Logger.ee;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // Raising this version makes onUpgrade drop both tables on existing installs.
        super(context, "info.db", null, 2);
    }

    @Override
    public synchronized void close() {
        super.close();
        ee("-->onClose");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the key is declared varchar, so SQLite gives it text affinity and
        // stores numbers bound to it, such as upload_date, as text.
        db.execSQL("CREATE TABLE fileInfo(fileInfo_id integer primary key autoincrement," +
                " fileNumber varchar(20)," +
                "dev_uid varchar(50)," +
                "upload_date varchar(11)," +
                "src_filename varchar(255)," +
                "url varchar(255)," +
                "msg_type varchar(50)," +
                "file_type varchar(50)," +
                "from_where varchar(20)," +
                "from_id varchar(50)," +
                "has_read varchar(4)" +
                ")");
        // The logged SQL is a separate copy of the statement, so a schema change has to be made in
        // both strings.
        ee("create table fileInfoSQL:"+"CREATE TABLE fileInfo(fileInfo_id integer primary key autoincrement," +
                " fileNumber varchar(20)," +
                "dev_uid varchar(50)," +
                "upload_date varchar(11)," +
                "src_filename varchar(255)," +
                "url varchar(255)," +
                "msg_type varchar(50)," +
                "file_type varchar(50)," +
                "from_where varchar(20)," +
                "from_id varchar(50)," +
                "has_read varchar(4)" +
                ")");


        db.execSQL("CREATE TABLE accessTime(accessTime_id integer primary key autoincrement, " +
                "dev_uid varchar(50)," +
                "last_access_time varchar(11)" +
                ")");
        ee("create table accessTimeSQL:"+"CREATE TABLE accessTime(accessTime_id integer primary key autoincrement, " +
                "dev_uid varchar(50)," +
                "last_access_time varchar(11)" +
                ")");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        ee("-->onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops both tables and rebuilds them, so every stored row is lost on upgrade; an
        // exception is printed and swallowed.
        try {
            db.execSQL("DROP TABLE IF EXISTS fileInfo");
            db.execSQL("DROP TABLE IF EXISTS accessTime");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
