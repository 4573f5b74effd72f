/*
 * Stores the app's SQLite records: per-file upload and update state, a history of backup runs, and
 * one saved root directory name. onCreate builds all three tables the first time the database is
 * opened. Each method opens the database through the helper and runs one statement or query; most
 * close it again before returning, so calls need no set order. isAlreadyUploaded finds a file row
 * by FileName, and four update methods change a row chosen by its SlNo id, each writing a
 * different subset of columns. Results come back as row ids, affected-row counts, name lists or
 * GetterBackupHistory objects.
 */
package com.lordavia.magicbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    public static final int DEFAULT_VALUE_ZERO = 0;

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "file_details_db";


    // Table Names
    public static final String TABLE_FILE_DETAILS = "file_details_table";
    public static final String TABLE_BACKUP_HISTORY = "backup_history_table";
    public static final String TABLE_MY_ROOT_DIR = "root_dir_name_table";


    // file_details_table Columns names
    private static final String KEY_ID = "SlNo";
    private static final String KEY_FILE_NAME = "FileName";
    private static final String KEY_FILE_SIZE = "FileSize";
    private static final String KEY_FILE_DATE_MODIFIED = "DateModified";
    /**
     * The constant names and column strings cross over here: KEY_UPLOAD_STATUS maps to the
     * UpdateStatus column and KEY_UPDATE_STATUS to UploadStatus. Which stored column a value lands
     * in depends only on the constant used.
     */
    private static final String KEY_UPLOAD_STATUS = "UpdateStatus";
    private static final String KEY_UPLOAD_ERROR_CODE = "UploadErroeCode";
    private static final String KEY_UPLOAD_DATE = "UploadDate";
    private static final String KEY_UPDATE_STATUS = "UploadStatus";
    private static final String KEY_UPDATE_ERROR_CODE = "UpdateErroeCode";
    private static final String KEY_LAST_UPDATE_DATE = "LastUpdateDate";

    // backup_history_table Columns names
    private static final String KEY_BACKUP_DATE = "Date";
    /**
     * onCreate places these after SlNo in this order, so they sit at cursor indexes 1 to 6, which
     * getSingleRowBackupHist reads by position.
     */
    private static final String KEY_BACKUP_TIME = "Time";
    private static final String KEY_SOURCE_NAME = "SdCardName";
    private static final String KEY_TOTAL_FILE = "TotalFileCount";
    private static final String KEY_FAILED_FILE_COUNT = "FailedFileCount";
    private static final String KEY_UPLOADED_FILE_COUNT = "UploadedFileCount";

    //root_dir_name_table Columns names
    private static final String KEY_ROOT_DIR = "RootDirName";

    /**
     * Only records the name and version; the file is opened, and onCreate run, on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SlNo is INTEGER PRIMARY KEY, so SQLite makes it the rowid alias and fills it on insert;
        // the id that db.insert returns is therefore this SlNo.
        String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " +TABLE_FILE_DETAILS+
                "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FILE_NAME + " TEXT,"
                + KEY_FILE_SIZE + " TEXT," + KEY_FILE_DATE_MODIFIED + " TEXT,"
                + KEY_UPLOAD_STATUS + " INTEGER," + KEY_UPLOAD_ERROR_CODE + " INTEGER,"
                + KEY_UPLOAD_DATE + " TEXT," + KEY_UPDATE_STATUS + " INTEGER,"
                + KEY_UPDATE_ERROR_CODE + " INTEGER," + KEY_LAST_UPDATE_DATE + " TEXT" +
                ")";

        db.execSQL(CREATE_TABLE_QUERY);

        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " +TABLE_BACKUP_HISTORY+
                "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_BACKUP_DATE + " TEXT,"
                + KEY_BACKUP_TIME + " TEXT," + KEY_SOURCE_NAME + " TEXT,"
                + KEY_TOTAL_FILE + " INTEGER," + KEY_FAILED_FILE_COUNT + " INTEGER,"
                + KEY_UPLOADED_FILE_COUNT + " INTEGER"+
                ")";

        db.execSQL(CREATE_TABLE_QUERY);

        // This table has a single column and no key; setRootDir keeps it to one row by clearing it
        // before each insert.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " +TABLE_MY_ROOT_DIR+
                "(" + KEY_ROOT_DIR + " TEXT"+
                ")";

        db.execSQL(CREATE_TABLE_QUERY);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Checking whether a file is already in file_details_table
    public Cursor isAlreadyUploaded(String fileName) {

        // Returns the open cursor and leaves the database open so the cursor stays usable; a match
        // is a one-row cursor and no match an empty one. The caller must close the cursor. The ?
        // binding passes the name as a value.
        SQLiteDatabase db = this.getWritableDatabase();
        String QUERY = "SELECT * FROM " + TABLE_FILE_DETAILS + " WHERE FileName = ?"+" LIMIT 1";
        return db.rawQuery(QUERY, new String[]{String.valueOf(fileName)});
    }

    // Adding new file into file_details_table
    public long insertRowFileDetailsTable(GetterFileDetails fileDetailsGetter) {

        // Writes every column except SlNo; db.insert returns the new SlNo, or -1 if the insert
        // fails.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FILE_NAME, fileDetailsGetter.getFileName());
        values.put(KEY_FILE_SIZE, fileDetailsGetter.getFileSize());
        values.put(KEY_FILE_DATE_MODIFIED, fileDetailsGetter.getDateModified());
        values.put(KEY_UPLOAD_STATUS, fileDetailsGetter.getUploadStatus());
        values.put(KEY_UPLOAD_ERROR_CODE, fileDetailsGetter.getUploadErrorCode());
        values.put(KEY_UPLOAD_DATE, fileDetailsGetter.getUploadDate());
        values.put(KEY_UPDATE_STATUS, fileDetailsGetter.getUpdateStatus());
        values.put(KEY_UPDATE_ERROR_CODE, fileDetailsGetter.getUpdateErrorCode());
        values.put(KEY_LAST_UPDATE_DATE, fileDetailsGetter.getLastUpdateDate());

        // Inserting Row
        long rowId = db.insert(TABLE_FILE_DETAILS, null, values);
        db.close(); // Closing database connection

        return rowId;

    }

    // Adding new backup details into backup_history_table
    public long insertRowBackupHistoryTable(GetterBackupHistory backupHistoryGetter) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BACKUP_DATE, backupHistoryGetter.getBackupDate());
        values.put(KEY_BACKUP_TIME, backupHistoryGetter.getBackupTime());
        values.put(KEY_SOURCE_NAME, backupHistoryGetter.getSdCardName());
        values.put(KEY_TOTAL_FILE, backupHistoryGetter.getTotalFileCount());
        // ContentValues is keyed by column name, so putting the uploaded count before the failed
        // count has no effect on where each value is stored.
        values.put(KEY_UPLOADED_FILE_COUNT, backupHistoryGetter.getUploadedFileCount());
        values.put(KEY_FAILED_FILE_COUNT, backupHistoryGetter.getFailedFileCount());

        // Inserting Row
        long rowId = db.insert(TABLE_BACKUP_HISTORY, null, values);
        db.close(); // Closing database connection

        return rowId;

    }


    // For updating a particular row of the file_details_table
    public int updateRowUploadSuccess(GetterFileDetails fileDetailsGetter) {

        // Matches the row whose SlNo equals getId() and rewrites size, modified date and the
        // upload fields; the update fields are left alone. Returns 1 when the id matches and 0
        // when no row has it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FILE_SIZE, fileDetailsGetter.getFileSize());
        values.put(KEY_FILE_DATE_MODIFIED, fileDetailsGetter.getDateModified());
        values.put(KEY_UPLOAD_STATUS, fileDetailsGetter.getUploadStatus());
        values.put(KEY_UPLOAD_ERROR_CODE, fileDetailsGetter.getUploadErrorCode());
        values.put(KEY_UPLOAD_DATE, fileDetailsGetter.getUploadDate());

        // updating row
        int updatedRows = db.update(TABLE_FILE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(fileDetailsGetter.getId())});

        db.close(); // Closing database connection

        return updatedRows;
    }

    // For updating a particular row of the file_details_table
    public int updateRowUploadUnsuccess(GetterFileDetails fileDetailsGetter) {

        // Same as the upload-success update but without the upload date, so the row keeps whatever
        // upload date it already had.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FILE_SIZE, fileDetailsGetter.getFileSize());
        values.put(KEY_FILE_DATE_MODIFIED, fileDetailsGetter.getDateModified());
        values.put(KEY_UPLOAD_STATUS, fileDetailsGetter.getUploadStatus());
        values.put(KEY_UPLOAD_ERROR_CODE, fileDetailsGetter.getUploadErrorCode());

        // updating row
        int updatedRows = db.update(TABLE_FILE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(fileDetailsGetter.getId())});

        db.close(); // Closing database connection

        return updatedRows;
    }

    // For updating a particular row of the file_details_table
    public int updateRowUpdateSuccess(GetterFileDetails fileDetailsGetter) {

        // Writes the update status and last update date, but not the update error code, which
        // keeps its stored value.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FILE_SIZE, fileDetailsGetter.getFileSize());
        values.put(KEY_FILE_DATE_MODIFIED, fileDetailsGetter.getDateModified());
        values.put(KEY_UPDATE_STATUS, fileDetailsGetter.getUpdateStatus());
        values.put(KEY_LAST_UPDATE_DATE, fileDetailsGetter.getLastUpdateDate());

        // updating row
        int updatedRows = db.update(TABLE_FILE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(fileDetailsGetter.getId())});

        db.close(); // Closing database connection

        return updatedRows;
    }

    // For updating a particular row of the file_details_table
    public int updateRowUpdateUnsuccess(GetterFileDetails fileDetailsGetter) {

        // File size and last update date are not written, so they keep their stored values.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FILE_DATE_MODIFIED, fileDetailsGetter.getDateModified());
        values.put(KEY_UPDATE_STATUS, fileDetailsGetter.getUpdateStatus());
        values.put(KEY_UPDATE_ERROR_CODE, fileDetailsGetter.getUpdateErrorCode());

        // updating row
        int updatedRows = db.update(TABLE_FILE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(fileDetailsGetter.getId())});

        db.close(); // Closing database connection

        return updatedRows;
    }

    // Deleting rows of the specified table by file name
    public long deleteRow(String tableName, String fileName) {
        long deletedRows = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // The column is fixed as FileName, so tableName must name a table with that column; of the
        // tables created here, only file_details_table has one. Every row with that name is
        // removed, and the count returned is 0 when none match.
        deletedRows = db.delete(tableName, "FileName"  + "=?", new String[]{String.valueOf(fileName)});
        db.close();
        return deletedRows;
    }

    // Delete all the record from the specified table
    public void deleteAllRecords(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // execSQL returns nothing, so the caller gets no count of the rows removed; the database
        // is left open.
        db.execSQL("DELETE FROM "+ tableName);
    }

    // Get records's file name from the table
    public ArrayList<String> getAllFileList(String tableName){

        ArrayList<String> listName = new ArrayList<String>();

        String SELECT_QUERY = "SELECT FileName FROM "+ tableName;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        // An empty table makes moveToFirst return false, giving an empty list. Index 0 is FileName
        // because it is the only column selected.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);

                listName.add(name);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return listName;
    }

    // Get single row of the backup history
    public GetterBackupHistory getSingleRowBackupHist(int id){

        // The returned object carries these empty strings and zero counts when no row has the
        // given id.
        String date = "";
        String time = "";
        String sdCardName = "";
        int totalCount = 0;
        int successCount = 0;
        int unsuccessCount = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        // SlNo is the primary key, so at most one row matches.
        String SELECT_QUERY = "SELECT * FROM "+ DatabaseHandler.TABLE_BACKUP_HISTORY +" WHERE " + KEY_ID + " = " + id;
        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        if (cursor.moveToFirst()) {

            date = cursor.getString(1);
            time = cursor.getString(2);
            sdCardName = cursor.getString(3);
            // Counts are read back as strings and parsed; a NULL column makes getString return
            // null, and parseInt then throws NumberFormatException.
            totalCount = Integer.parseInt(cursor.getString(4));
            // column 5 holds the failed count and column 6 the uploaded one
            successCount = Integer.parseInt(cursor.getString(6));
            unsuccessCount = Integer.parseInt(cursor.getString(5));

        }

        cursor.close();
        db.close();

        // The constructor takes the uploaded count before the failed count, which is why
        // successCount is read from column 6 and unsuccessCount from column 5.
        return new GetterBackupHistory(date,time,sdCardName,totalCount,successCount,unsuccessCount);

    }

    // Set root directory name for backup, replacing any previous one
    void setRootDir(String dirName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.KEY_ROOT_DIR, dirName);

        // Deleting before inserting keeps at most one row, so getRootDir's read of the first row
        // gets the name set last.
        db.execSQL("DELETE FROM "+ TABLE_MY_ROOT_DIR);
        db.insert(DatabaseHandler.TABLE_MY_ROOT_DIR, null, values);

        db.close();

    }

    // Get root directory name for backup
    public String getRootDir(){

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT "+ KEY_ROOT_DIR +" FROM "+TABLE_MY_ROOT_DIR;
        String dirName = "";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Before setRootDir has ever run, the table is empty and the method returns the empty
        // string in dirName.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            dirName = cursor.getString(0);
        }

        cursor.close();
        db.close();

        return dirName;
    }

    // Returns number of record from the specified table
    public int getRowCount(String tableName) {
        // Counts by fetching every row and taking the cursor's getCount. The square brackets quote
        // the table name as an SQLite identifier.
        String countQuery = "SELECT  * FROM [" + tableName + "]";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }


}
