/*
 * Stores upload records in one SQLite table behind a single shared helper that implements
 * UploadProvider. Callers get the instance from getInstance and then add, update, query or delete
 * rows. Each UploadInfo is flattened into ContentValues on write and rebuilt from a cursor row on
 * read. Dates are kept as local-time strings and the click Intent as a URI string. Filtered calls
 * share WhereParams, which turns a status set and an upload type into a selection; an empty filter
 * matches every row. Schema upgrades are found by reflection on public updateN methods and run in
 * version order; if one fails, the database is dropped and rebuilt.
 */
package com.lanvilor.sdk.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadDBHelper extends SQLiteOpenHelper implements UploadProvider {
    /**
     * Lazily created by getInstance; whichever Context arrives first is the one passed to
     * SQLiteOpenHelper.
     */
    private static UploadDBHelper sUploadDBHelper = null;

    /**
     * Matches names like update2 but not updateDB, updateField or updateStatus, because a digit
     * must follow "update" directly. The captured number is the schema version the method upgrades
     * to.
     */
    private static final Pattern updateMethod = Pattern.compile("^update(\\d+)");

    private static String SQLITE_DATE_FMT = "yyyy-MM-dd";
    private static String SQLITE_TIME_FMT = "HH:mm:ss";
    private static String SQLITE_DATETIME_FMT = SQLITE_DATE_FMT + " " + SQLITE_TIME_FMT;

    private static String WHERE_WITH_ID = "id=?";
    private static String WHERE_WITH_SOURCE_ID = "upload_id=?";

    /**
     * Built from a pattern alone, so it formats and parses in the default locale and time zone;
     * stored strings are local wall-clock time.
     */
    private SimpleDateFormat mSQLiteDateFormat;

    private UploadDBHelper(Context context) {
        // Version 2 here is what makes SQLiteOpenHelper call onUpgrade(1, 2) on an older database,
        // which then runs update2. Raising this number needs a matching public updateN method, or
        // that step is silently skipped.
        super(context, "sdk4.uploads.db", null, 2);

        mSQLiteDateFormat = new SimpleDateFormat(SQLITE_DATETIME_FMT);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two helpers over the same database
     * file.
     */
    public static synchronized UploadDBHelper getInstance(final Context context) {
        if (sUploadDBHelper == null) {
            sUploadDBHelper = new UploadDBHelper(context);
        }
        return sUploadDBHelper;
    }

    /* SQLiteOpenHelper overrides */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only runs for a brand-new database, whose table already has click_intent, so update2
        // never runs on it.
        createUploadsTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // enable write-ahead logging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Runs on every open, guarded by API level because write-ahead logging only exists
            // from Honeycomb on.
            db.enableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        updateDB(db, oldVersion, newVersion);
    }

    /* Version 2: adds the click_intent column */
    public void update2(SQLiteDatabase db) {
        // Must stay public: updateDB finds upgrade steps with getMethods, which returns only
        // public methods.
        db.execSQL("alter table uploads add column click_intent text");
    }

    /**
     * Delete database objects of a specified type.
     * @param db database.
     * @param objectName type of object (index, table, etc)
     */
    private void dropDBObjects(SQLiteDatabase db, String objectName) {
        List<String> objects = new ArrayList<>();

        // objectName is always a constant here ("index" or "table"), not caller input.
        final Cursor cursor = db.rawQuery(String.format("SELECT * FROM sqlite_master WHERE type='%s'", objectName), null);
        if (cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        // Column 1 of sqlite_master is the object name.
                        String curObjectName = cursor.getString(1);
                        // android_metadata and sqlite_sequence are maintained by Android and
                        // SQLite, so they are left in place.
                        if(! curObjectName.equals("android_metadata") &&
                           ! curObjectName.equals("sqlite_sequence")) {
                            objects.add(curObjectName);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        // Dropping happens only after the cursor is closed, so the schema is not changed while
        // sqlite_master is still being read.
        for (String object : objects) {
            db.execSQL(String.format("DROP %s IF EXISTS %s", objectName, object));
        }
    }

    /**
     * Indexes are dropped first, then tables; onCreate then rebuilds the current schema, and all
     * stored uploads are lost.
     */
    private void reCreateDB(SQLiteDatabase db){
        dropDBObjects(db, "index");
        dropDBObjects(db, "table");
        onCreate(db);
    }

    public void updateDB(SQLiteDatabase db, int oldVersion, int newVersion) {

        // getMethods lists only public methods, including inherited ones; numbering upgrade steps
        // by name lets a new version be added by writing one method.
        final Method[] methods = getClass().getMethods();
        final SparseArray<Method> updateMethods = new SparseArray<>();

        for (Method method : methods) {
            Matcher match = updateMethod.matcher(method.getName());

            if (match.find()) {
                // Keyed by the digits after "update", e.g. update2 is stored under 2; a digit
                // string beyond int range would make parseInt throw here.
                updateMethods.put(Integer.parseInt(match.group(1)), method);
            }
        }

        // Steps run in ascending order from the version after oldVersion through newVersion. Going
        // 1 to 3 would run update2 and then update3, and a missing step is skipped.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            Method toExecute = updateMethods.get(i, null);

            if (toExecute != null) {
                try {
                    Log.w("UploadDBHelper", String.format("db upgrade: execute %s", toExecute.getName()));
                    // Each step receives the same db inside the transaction SQLiteOpenHelper
                    // opened for the upgrade.
                    toExecute.invoke(this, db);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // A failing step falls back to a full rebuild, and return stops later steps
                    // from running against the fresh schema.
                    reCreateDB(db);
                    return;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    reCreateDB(db);
                    return;
                }
            }
        }
    }

    /* - internal actions - */

    private void createUploadsTable(SQLiteDatabase db) {

        // create uploadInfo table

        StringBuilder sb = new StringBuilder(128);

        // This schema must match the result of applying every updateN step to a version-1 table.
        // Fresh installs go through onCreate only, and upgraded ones only through the steps.
        sb.append("CREATE TABLE IF NOT EXISTS ").append("uploads").append(" (")
                .append("id").append(" INTEGER").append(" PRIMARY KEY AUTOINCREMENT")
                .append(", ").append("upload_id").append(" TEXT")
                .append(", ").append("update_id").append(" TEXT")
                .append(", ").append("folder_id").append(" TEXT").append("  NOT NULL")
                .append(", ").append("name").append(" TEXT").append("  NOT NULL")
                .append(", ").append("local_filename").append(" TEXT").append("  NOT NULL")
                .append(", ").append("size").append(" INTEGER").append("  NOT NULL")
                .append(", ").append("upload_type").append(" TEXT").append("  NOT NULL")
                .append(", ").append("priority").append(" INTEGER").append("  NOT NULL").append(" DEFAULT ").append(0)
                .append(", ").append("status").append(" INTEGER").append("  NOT NULL").append(" DEFAULT ").append(0)
                .append(", ").append("starting").append(" TEXT")
                .append(", ").append("finished").append(" TEXT")
                .append(", ").append("progress").append(" INTEGER")
                .append(", ").append("local_md5").append(" TEXT")
                .append(", ").append("media_file_id").append(" INTEGER").append("  NOT NULL").append(" DEFAULT ").append(0)
                .append(", ").append("error_info_type").append(" TEXT")
                .append(", ").append("error_info_message").append(" TEXT")
                .append(", ").append("click_intent").append(" TEXT")
                .append(");");

        db.execSQL(sb.toString());

        // create index(es)
        sb = new StringBuilder(16);
        // The index on status serves the status filters that WhereParams builds for most queries,
        // deletes and status updates.
        sb.append("CREATE INDEX IF NOT EXISTS ").append("uploads_status_idx").append(" ON ").append("uploads").append(" (").append("status").append(");");
        db.execSQL(sb.toString());
    }

    /* - selection built from statuses and upload type */
    private class WhereParams {

        /**
         * A single status becomes "status=?" with its int as an argument. Several statuses are
         * inlined, in the set's iteration order, as an IN list with no arguments. A null or empty
         * set adds no status condition.
         */
        public WhereParams(final Set<UploadInfo.UploadStatus> statuses, final String utype) {
            mWhere = null;
            mWhereArgs = null;

            if ( (statuses != null) && (! statuses.isEmpty()) ) {
                UploadInfo.UploadStatus[] arrStatuses = statuses.toArray(new UploadInfo.UploadStatus[statuses.size()]);
                if (arrStatuses.length == 1) {
                    mWhere = "status" + "=?";
                    mWhereArgs = new String[] { String.valueOf(arrStatuses[0].toInt())};
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("status").append(" IN (");
                    // For statuses whose toInt values are 1 and 3, the result is "status IN (1,
                    // 3)". Inlining is workable only because the values are integers produced by
                    // toInt.
                    for(int i=0; i < arrStatuses.length; ++i) {
                        UploadInfo.UploadStatus st = arrStatuses[i];
                        if ( i > 0 ) sb.append(", ");
                        sb.append(String.valueOf(st.toInt()));
                    }
                    sb.append(")");
                    mWhere = sb.toString();
                }
            }

            if (! TextUtils.isEmpty(utype)) {
                // Example: one status with int 2 plus type "photo" gives "status=? AND
                // upload_type=?" with args ["2","photo"]. Two statuses plus "photo" give "status
                // IN (1, 3) AND upload_type=?" with args ["photo"].
                mWhere = (mWhere == null) ? "upload_type=?" : mWhere + " AND upload_type=?";
                if (mWhereArgs == null || mWhereArgs.length == 0) {
                    mWhereArgs = new String[] { utype };
                } else {
                    // The type argument goes last, so the argument order matches the placeholder
                    // order in mWhere.
                    String[] previousArgs = mWhereArgs.clone();
                    mWhereArgs = new String[previousArgs.length + 1];
                    System.arraycopy(previousArgs, 0, mWhereArgs, 0, previousArgs.length);
                    mWhereArgs[mWhereArgs.length - 1] = utype;
                }
            }

        }

        /**
         * Null when neither filter applies. SQLiteDatabase then treats the selection as matching
         * every row.
         */
        public String where() { return  mWhere; }

        public String[] whereArgs() { return mWhereArgs; }

        private String mWhere;
        private String[] mWhereArgs;
    }

    /**
     * Dates are stored as "yyyy-MM-dd HH:mm:ss", so milliseconds are lost on a round trip. The
     * formatter is not thread-safe and the helper is shared, so both conversions lock the helper.
     */
    private synchronized String DateToSQLiteStr(Date date) {
        return (date != null) ? mSQLiteDateFormat.format(date) : null;
    }

    private synchronized Date SQLiteStrToDate(String str) {
        Date date = null;

        if ( ! TextUtils.isEmpty(str) ) {
            try {
                // Unparseable text yields null rather than an exception, just as empty or null
                // text does.
                date = mSQLiteDateFormat.parse(str);
            } catch (ParseException ex) {
                date = null;
            }
        }

        return date;
    }

    /**
     * Builds every column except id, which the table assigns. Error and click-intent columns are
     * set only when those objects exist, so update leaves the stored values in place when they are
     * null.
     */
    private ContentValues getContentValues(UploadInfo uploadInfo) {
        final ContentValues values = new ContentValues();

        values.put("upload_id", uploadInfo.getUploadId());
        values.put("update_id", uploadInfo.getUpdateId());
        values.put("folder_id", uploadInfo.getFolderId());
        values.put("name", uploadInfo.getName());
        values.put("local_filename", uploadInfo.getLocalFileName());
        values.put("size", uploadInfo.getSize());
        values.put("upload_type", uploadInfo.getUploadType());
        values.put("priority", uploadInfo.getPriority());
        // The status is stored as its int form; getUploadInfo maps it back with
        // UploadStatus.fromInt.
        values.put("status", uploadInfo.getStatus().toInt());
        values.put("starting", DateToSQLiteStr(uploadInfo.getStarting()));
        values.put("finished", DateToSQLiteStr(uploadInfo.getFinished()));
        values.put("progress", uploadInfo.getProgress());
        values.put("local_md5", uploadInfo.getLocalMD5());
        values.put("media_file_id", uploadInfo.getMediaFileId());

        UploadInfo.ErrorInfo errorInfo = uploadInfo.getErrorInfo();
        if (errorInfo != null) {
            values.put("error_info_type", errorInfo.getErrorType());
            values.put("error_info_message", errorInfo.getErrorMessage());
        }

        Intent clickIntent = uploadInfo.getOnClickIntent();
        if (clickIntent != null) {
            // Serialized with toUri(0); getUploadInfo reverses it with Intent.parseUri(uri, 0).
            values.put("click_intent", clickIntent.toUri(0));
        }

        return values;
    }

    // update ONLY changed fields
    private ContentValues getContentValues(UploadInfo uploadInfo, UploadProvider.Field toUpdate) {
        final ContentValues values = new ContentValues();

        switch(toUpdate) {
            case PROGRESS:
                values.put("progress", uploadInfo.getProgress());
                break;
            case SIZE:
                values.put("size", uploadInfo.getSize());
                break;
            case STATUS:
                values.put("status", uploadInfo.getStatus().toInt());
                break;
            case MD5:
                values.put("local_md5", uploadInfo.getLocalMD5());
                break;
            case NAME:
                values.put("name", uploadInfo.getName());
                break;
            case UPLOAD_ID:
                values.put("upload_id", uploadInfo.getUploadId());
                break;
            case ERROR_INFO:
                UploadInfo.ErrorInfo errorInfo = uploadInfo.getErrorInfo();
                if (errorInfo != null) {
                    values.put("error_info_type", errorInfo.getErrorType());
                    values.put("error_info_message", errorInfo.getErrorMessage());
                }
                break;
            default:
        }

        return values;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing from the
     * cursor, so the helpers below need queries that select those columns.
     */
    private long getAsLong(Cursor cursor, String item) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(item));
    }

    private int getAsInt(Cursor cursor, String item) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(item));
    }

    private String getAsString(Cursor cursor, String item) {
        return cursor.getString(cursor.getColumnIndexOrThrow(item));
    }

    private Date getAsDate(Cursor cursor, String item) {
        final String s = getAsString(cursor, item);
        return SQLiteStrToDate(s);
    }

    private UploadInfo getUploadInfo(Cursor cursor) {
        // A fresh UploadInfo per row; the fluent setters return it until getErrorInfo switches the
        // chain to the error info object.
        UploadInfo uploadInfo = new UploadInfo();

        try {
            // Read before the chain because a null column must map to a null Intent instead of
            // going to parseUri.
            String clickIntentURI = getAsString(cursor, "click_intent");

            uploadInfo.setLocalId( getAsLong(cursor, "id") )
                    .setUploadId(getAsString(cursor, "upload_id"))
                    .setUpdateId(getAsString(cursor, "update_id"))
                    .setFolderId(getAsString(cursor, "folder_id"))
                    .setName(getAsString(cursor, "name"))
                    .setLocalFileName(getAsString(cursor, "local_filename"))
                    .setSize(getAsLong(cursor, "size"))
                    .setUploadType(getAsString(cursor, "upload_type"))
                    .setPriority(getAsInt(cursor, "priority"))
                    .setStatus(UploadInfo.UploadStatus.fromInt(getAsInt(cursor, "status")))
                    .setStarting(getAsDate(cursor, "starting"))
                    .setFinished(getAsDate(cursor, "finished"))
                    .setProgress(getAsLong(cursor, "progress"))
                    .setLocalMD5(getAsString(cursor, "local_md5"))
                    .setMediaFileId(getAsLong(cursor, "media_file_id"))
                    .setOnClickIntent(clickIntentURI == null ? null : Intent.parseUri(clickIntentURI, 0))
                    .getErrorInfo()
                    .setErrorType(getAsString(cursor, "error_info_type"))
                    .setErrorMessage(getAsString(cursor, "error_info_message"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            uploadInfo.setOnClickIntent(null);
        }

        return uploadInfo;
    }

    private UploadInfo[] getUploadInfoArray(Cursor cursor) {
        UploadInfo[] arrUploadInfo = null;

        // A null or empty cursor gives a zero-length array, so callers never receive null.
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<UploadInfo> uploads = new ArrayList<>(256);
            do {
                final UploadInfo uploadInfo = getUploadInfo(cursor);
                uploads.add(uploadInfo);
            } while (cursor.moveToNext());

            arrUploadInfo = new UploadInfo[uploads.size()];
            for(int i=0; i < arrUploadInfo.length; ++i) {
                arrUploadInfo[i] = uploads.get(i);
            }
        } else {
            arrUploadInfo = new UploadInfo[0];
        }

        return arrUploadInfo;
    }

    /* - implementation - */

    @Override
    public long add(UploadInfo uploadInfo) {
        long rv;
        final SQLiteDatabase db = getWritableDatabase();

        // insert returns -1 on failure, and that value is then stored as the local id.
        rv = db.insert("uploads", null, getContentValues(uploadInfo));
        uploadInfo.setLocalId(rv);

        return rv;
    }

    @Override
    public void update(UploadInfo uploadInfo) {
        final SQLiteDatabase db = getWritableDatabase();
        // Overwrites every column that getContentValues sets, matching the row by local id;
        // getLocalId must hold the id that add assigned.
        db.update("uploads", getContentValues(uploadInfo),
                WHERE_WITH_ID,
                new String[] { String.valueOf(uploadInfo.getLocalId()) });

    }

    @Override
    public void updateField(UploadInfo uploadInfo, Field toUpdate) {
        final SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.update throws IllegalArgumentException when the values are empty, which
        // happens for fields that getContentValues(info, field) does not handle.
        db.update("uploads", getContentValues(uploadInfo, toUpdate),
                WHERE_WITH_ID,
                new String[] { String.valueOf(uploadInfo.getLocalId()) });
    }

    @Override
    public void updateStatus(String utype, EnumSet<UploadInfo.UploadStatus> fromStatus, UploadInfo.UploadStatus toStatus) {
        final ContentValues values = new ContentValues();
        values.put("status", toStatus.toInt());
        // With no status set and no type, every row is moved to toStatus.
        final WhereParams whereParams = new WhereParams(fromStatus, utype);
        final SQLiteDatabase db = getWritableDatabase();
        db.update("uploads", values, whereParams.where(), whereParams.whereArgs());
    }

    @Override
    public UploadInfo query(long id) {
        UploadInfo rv = null;
        final SQLiteDatabase db = getReadableDatabase();
        // Looks up by the table's own id; null is returned when no row matches.
        Cursor cursor = db.query("uploads", null, WHERE_WITH_ID, new String[] { String.valueOf(id) }, null, null, null);

        try {
            if ((cursor != null) && cursor.moveToFirst())
                rv = getUploadInfo(cursor);
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return rv;
    }

    @Override
    public UploadInfo query(String sid) {
        UploadInfo info = null;
        final SQLiteDatabase db = getReadableDatabase();
        // Looks up by upload_id. If several rows share it, only the first row the cursor returns
        // is used.
        Cursor cursor = db.query("uploads", null, WHERE_WITH_SOURCE_ID, new String[] { sid }, null, null, null);

        try {
            if ((cursor != null) && cursor.moveToFirst())
                info = getUploadInfo(cursor);
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return info;
    }

    @Override
    public UploadInfo[] query(EnumSet<UploadInfo.UploadStatus> statuses, String utype, int limit) {
        UploadInfo[] rvs = null;
        final WhereParams whereParams = new WhereParams(statuses, utype);
        final SQLiteDatabase db = getReadableDatabase();
        // Rows come back in ascending priority and then by id, so lower priority values are
        // returned first and ties go in insertion order. A limit of 0 returns an empty array.
        Cursor cursor = db.query("uploads", null, whereParams.where(), whereParams.whereArgs(), null, null, "priority, id", String.valueOf(limit));

        try {
            rvs = getUploadInfoArray(cursor);
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return rvs;
    }

    @Override
    public int queryCount(EnumSet<UploadInfo.UploadStatus> statuses, String utype) {
        final WhereParams whereParams = new WhereParams(statuses, utype);
        final SQLiteDatabase db = getReadableDatabase();
        // Only id is selected, since just the row count from getCount is needed.
        Cursor cursor = db.query("uploads", new String[] { "id" }, whereParams.where(), whereParams.whereArgs(), null, null, null);

        try {
            return cursor.getCount();
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public String[] getUploadTypes(EnumSet<UploadInfo.UploadStatus> statuses) {
        // The projection alias lets the average be used as the sort key below.
        String COLUMN_PRIORITY_AVG_SEL = String.format("AVG(%s) AS %s", "priority", "priority_AVG");
        String[] rv = null;
        String[] projection = new String[] { "upload_type", COLUMN_PRIORITY_AVG_SEL };
        final WhereParams whereParams = new WhereParams(statuses, null);
        final SQLiteDatabase db = getReadableDatabase();
        // Groups by upload_type and orders by mean priority. Type "a" with priorities 0 and 4
        // (mean 2) sorts after type "b" with priority 1 (mean 1), giving ["b","a"].
        Cursor cursor = db.query("uploads", projection, whereParams.where(), whereParams.whereArgs(), "upload_type", null, "priority_AVG");

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String> uploadTypes = new ArrayList<>(8);
                do {
                    String utype = getAsString(cursor, "upload_type");
                    uploadTypes.add(utype);
                } while (cursor.moveToNext());

                rv = new String[uploadTypes.size()];
                for(int i=0; i < rv.length; ++i) {
                    rv[i] = uploadTypes.get(i);
                }
            } else {
                rv = new String[0];
            }
        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return rv;
    }

    @Override
    public void cancel(long id) {
        final SQLiteDatabase db = getWritableDatabase();
        // Cancelling deletes the record outright; nothing of it stays in the table.
        db.delete("uploads", WHERE_WITH_ID, new String[] { String.valueOf(id) });
    }

    @Override
    public void cancel(EnumSet<UploadInfo.UploadStatus> statuses, String utype) {
        final WhereParams whereParams = new WhereParams(statuses, utype);
        final SQLiteDatabase db = getWritableDatabase();
        // A null or empty status set together with an empty type deletes every row, just like
        // clear.
        db.delete("uploads", whereParams.where(), whereParams.whereArgs());
    }

    @Override
    public void clear() {
        final SQLiteDatabase db = getWritableDatabase();
        // Removes all rows but keeps the table, its index and the AUTOINCREMENT counter in
        // sqlite_sequence.
        db.delete("uploads", null, null);
    }
}
