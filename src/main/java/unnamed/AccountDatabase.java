package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 7;

    private static final String DATABASE_NAME = "lc_account.db";
    public static final String IDENTITIES_TABLE = "identities";
    public static final String ACCOUNT_TABLE = "account";
    public static final String ENTITLEMENTS_TABLE = "entitlements";

    public static final String IDENTITIES_IMEI = "imei";
    public static final String IDENTITIES_IMSI = "imsi";

    public static final String IDENTITIES_ICCID = "iccid";
    public static final String ACCOUNT_ICCID = IDENTITIES_ICCID;
    public static final String ENTITLEMENTS_ICCID = IDENTITIES_ICCID;

    public static final String ACCOUNT_TOKEN = "token";

    public static final String IDENTITIES_SIGNATURE = "signature";
    public static final String IDENTITIES_SIGNCREATETIME = "signaturecreatetime";

    public static final String IDENTITIES_SIGNEXPIRETIME = "signatureexpiretime";
    public static final String IDENTITIES_SIGNTID = "signaturetid";
    public static final String IDENTITIES_SIGNCACHEEXPIRETIME = "signaturecacheexpiretime";
    public static final String IDENTITIES_CHECKSUM = "checksum";

    public static final String ACCOUNT_POLLTIME = "polltime";
    public static final String ACCOUNT_SUBID = "subscriptionid";
    public static final String ACCOUNT_SLOTID = "slotid";

    public static final String ACCOUNT_TOKENRENEWALTIME = "tokenrenewaltime";
    public static final String ACCOUNT_TOKENFETCHTIME = "tokenfetchtime";

    public static final String ENTITLEMENTS_NAME = "entitlementName";
    public static final String ENTITLEMENTS_RESULT = "entitlementResult";
    public static final String ENTITLEMENTS_CREATTIME = "created";
    public static final String ENTITLEMENTS_EXPIRETIME = "expires";

    public static final Map<String, String[]> columnsByTable = buildColumns();
    public static final Map<String, String[]> keyColumnsByTable = buildKeyColumns();
    public static final Map<Table, String> childKeyColumns = buildChildKeyMap();

    public static Map<Table, String> buildChildKeyMap()
    {
        return Collections.singletonMap(Table.Entitlements, ENTITLEMENTS_NAME);
    }

    public static Map<String, String[]> buildKeyColumns()
    {
        HashMap<String, String[]> hashy = new HashMap<>(3);

        hashy.put(ACCOUNT_TABLE, new String[] { ACCOUNT_ICCID });
        hashy.put(IDENTITIES_TABLE, new String[] { IDENTITIES_ICCID });
        hashy.put(ENTITLEMENTS_TABLE, new String[] { ENTITLEMENTS_ICCID, ENTITLEMENTS_NAME });

        return hashy;
    }

    public static Map<String, String[]> buildColumns()
    {
        HashMap<String, String[]> hashy = new HashMap<>(2);

        hashy.put(ACCOUNT_TABLE, new String[] {
                ACCOUNT_TOKEN,
                ACCOUNT_ICCID,
                "mdn",
                ACCOUNT_SLOTID,
                ACCOUNT_SUBID,
                ACCOUNT_POLLTIME,
                ACCOUNT_TOKENRENEWALTIME,
                ACCOUNT_TOKENFETCHTIME
            }
        );

        hashy.put(IDENTITIES_TABLE, new String[] {
                IDENTITIES_IMEI,
                IDENTITIES_IMSI,
                "mdn",
                IDENTITIES_ICCID,
                IDENTITIES_SIGNATURE,
                IDENTITIES_SIGNCREATETIME,
                IDENTITIES_SIGNEXPIRETIME,
                IDENTITIES_SIGNTID,
                IDENTITIES_SIGNCACHEEXPIRETIME,
                IDENTITIES_CHECKSUM
            }
        );

        hashy.put(ENTITLEMENTS_TABLE, new String[] {
                ENTITLEMENTS_ICCID,
                ENTITLEMENTS_NAME,
                ENTITLEMENTS_RESULT,
                ENTITLEMENTS_CREATTIME,
                ENTITLEMENTS_EXPIRETIME
            }
        );

        return Collections.unmodifiableMap(hashy);
    }

    public static AccountDatabase instance = null;

    public static synchronized AccountDatabase getInstance(Context ctx)
    {
        if (instance == null) {
            instance = new AccountDatabase(ctx);
        }

        return instance;
    }

    public AccountDatabase(Context ctx)
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = ctx.getApplicationContext();
    }

    public final Context appContext;

    public enum Table
    {
        Account,
        Identity,
        Entitlements;

        public static Table[] all()
        {
            return new Table[] { Account, Identity, Entitlements };
        }
    }


    public HashMap<Table, TableData> cache = null;

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + ACCOUNT_TABLE + "(" +
            ACCOUNT_ICCID + " TEXT PRIMARY KEY, " + // also used as key to identities table
            ACCOUNT_TOKEN + " TEXT, " +
            "mdn TEXT, " +
            ACCOUNT_SLOTID + " INTEGER, " +
            ACCOUNT_SUBID + " INTEGER, " +
            ACCOUNT_POLLTIME + " INTEGER, " +
            ACCOUNT_TOKENRENEWALTIME + " INTEGER, " +
            ACCOUNT_TOKENFETCHTIME + " INTEGER " +
            ")  WITHOUT ROWID;");

        db.execSQL("CREATE TABLE " + IDENTITIES_TABLE + "(" +
            IDENTITIES_ICCID + " TEXT PRIMARY KEY, " +
            IDENTITIES_IMEI + " TEXT, " +
            IDENTITIES_IMSI + " TEXT, " +
            "mdn TEXT, " +
            IDENTITIES_SIGNATURE + " TEXT, " +
            IDENTITIES_SIGNCREATETIME + " INTEGER, " +
            IDENTITIES_SIGNEXPIRETIME + " INTEGER," +
            IDENTITIES_SIGNTID + " INTEGER, " +
            IDENTITIES_SIGNCACHEEXPIRETIME + " INTEGER, " +
            IDENTITIES_CHECKSUM + " TEXT, " +
            "FOREIGN KEY (" + IDENTITIES_ICCID + ") REFERENCES " +
                ACCOUNT_TABLE + "(" + ACCOUNT_ICCID + ") ON DELETE CASCADE " +
            ")  WITHOUT ROWID;");

        db.execSQL("CREATE TABLE " + ENTITLEMENTS_TABLE + "(" +
            ENTITLEMENTS_ICCID + " TEXT NOT NULL, " +
            ENTITLEMENTS_NAME + " TEXT NOT NULL, " +
            ENTITLEMENTS_RESULT + " TEXT NOT NULL, " +
            ENTITLEMENTS_CREATTIME + " INTEGER NOT NULL, " +
            ENTITLEMENTS_EXPIRETIME + " INTEGER NOT NULL, " +
            "PRIMARY KEY (" + ENTITLEMENTS_ICCID + ", "+ ENTITLEMENTS_NAME + "), " +
            "FOREIGN KEY (" + ENTITLEMENTS_ICCID + ") REFERENCES " +
                ACCOUNT_TABLE + "(" + ACCOUNT_ICCID + ") ON DELETE CASCADE " +
            ") WITHOUT ROWID; "
        );
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dropAllTables(db);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

    }

    public final void dropAllTables(SQLiteDatabase db)
    {
        List<String> tableNames = new ArrayList<>();

        // collect table names from metadata
        try (Cursor c = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table'",
            null
        )) {
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    if (name != null && !name.startsWith("sqlite_") && !name.startsWith("android_")) {
                        tableNames.add(name);
                    }
                }
            }
        }

        // drop them
        for (String table: tableNames) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        clearCache();

        // Get old data if present.
        boolean hasAccounts = tableExists(ACCOUNT_TABLE, db);
        HashMap<String,HashMap> accounts = null;
        if (hasAccounts) {
            // read accounts into memory. null if table doesn't exist
            accounts = readTable(
                db,
                ACCOUNT_TABLE,
                keyColumnsByTable.get(ACCOUNT_TABLE),
                null
            );
        }

        HashMap<String,HashMap> identities = null;
        if (tableExists(IDENTITIES_TABLE, db)) {
            // read identities into memory
            identities = readTable(
                db,
                IDENTITIES_TABLE,
                keyColumnsByTable.get(IDENTITIES_TABLE),
                null
            );
        }

        // drop all tables.
        dropAllTables(db);

        // recreate tables
        onCreate(db);

        if (oldVersion <= 4) {
            // clean up old simpleCrypto artifacts.
            deleteCryptoArtifacts();
        }

        if (oldVersion < 6) {
            // no data is carried over from these versions
            return;
        }

        // migrate accounts
        int inserted = migrateAccounts(db, oldVersion, accounts);
        if (inserted > 0) {
            // only do identities if account available
           migrateIdentities(db, oldVersion, identities);
        }
    }

    public final int migrateAccounts(SQLiteDatabase db, int oldVersion, HashMap<String,HashMap> accounts)
    {
        if (accounts == null) {
            return 0;
        }

        int inserted = 0;
        // add back accounts from previous version
        for (HashMap<String, String> row : accounts.values()) {
            String iccid = row.get(ACCOUNT_ICCID);

            // skip rows without an iccid
            if (ByteUtils.isNullOrEmpty(iccid)) {
                continue;
            }

            // skip rows without a token
            String token = row.get(ACCOUNT_TOKEN);
            if (ByteUtils.isNullOrEmpty(token)) {
                continue;
            }

            if (insertAccount(db, iccid, row)) {
                inserted++;
            }
        }

        return inserted;
    }

    public final int migrateIdentities(SQLiteDatabase db, int oldVersion, HashMap<String,HashMap> identities)
    {
        int inserted = 0;

        if (oldVersion < 6) {
            return inserted;
        }

        // add back identities from previous version
        for (HashMap<String, String> row : identities.values()) {
            String iccid = row.get(IDENTITIES_ICCID);
            // exclude invalid iccid. see account migration.
            if (ByteUtils.isNullOrEmpty(iccid)) {
                continue;
            }

            // exclude any record without a signature
            String signature = row.get(IDENTITIES_SIGNATURE);
            if (ByteUtils.isNullOrEmpty(signature)) {
                continue;
            }

            // exclude any record that does not pass validation
            if (!(ByteUtils.parseLongOrDefault((String) row.get(IDENTITIES_SIGNEXPIRETIME), -1) > System.currentTimeMillis())) {
                continue;
            }

            if (insertIdentity(db, iccid, row)) {
                inserted++;
            }
        }

        return inserted;
    }

    public synchronized boolean databaseExists(Context context)
    {
        File file = context.getDatabasePath(DATABASE_NAME);
        return file.exists();
    }

    public final HashMap<String,HashMap> readTable(SQLiteDatabase db, String tableName, String[] keys, String[] columns)
    {
        Cursor c = db.query(tableName, columns, null, null, null, null, null);

        if (c == null) {
            return new HashMap<>(0);
        }

        HashMap<String,HashMap> table = new HashMap<>(c.getCount());
        while (c.moveToNext()) {
            HashMap<String,String> row = cursorToMap(c);
            String lookupKey = buildRowKey(keys, row);
            table.put(lookupKey, row);
        }

        c.close();
        return table;
    }

    public final HashMap<String,String> cursorToMap(Cursor cursor)
    {
        HashMap<String,String> map = new HashMap<>();

        for (int i=0; i < cursor.getColumnCount(); i++) {

            String columnName = cursor.getColumnName(i);
            String value = cursor.getString(i);
            if ((value != null) && (columnName != null)) {
                map.put(columnName, value);
            }
        }

        return map;
    }

    public final String buildRowKey(String[] keys, HashMap<String,String> row)
    {
        String value = "";

        for (String column: keys) {
            if (value.length() != 0) {
                value += "-";
            }
            value += row.get(column);
        }

        return value;
    }

    public final synchronized void clearCache()
    {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    public final synchronized void clearChildCache()
    {
        if (this.cache != null) {
            this.cache.remove(Table.Entitlements);
        }
    }

    public final synchronized void ensureLoaded(boolean force) {
        if (this.cache != null && !this.cache.isEmpty() && !force) {

            if (!cache.containsKey(Table.Entitlements)) {
                // if other tables exists but this does not,
                // then don't load entire db, just load what's missing.
                cache.put(Table.Entitlements, loadTables(Table.Entitlements).get(Table.Entitlements));
            }
            return;
        }
        this.cache = loadTables(Table.values());
    }

    public synchronized HashMap getRow(Table table, String rowId) {
        if (rowId == null) {
            throw new IllegalArgumentException("rowId cannot be null");
        }
        ensureLoaded(false);
        TableData data = this.cache.get(table);

        if (data == null) {
            return null;
        }

        HashMap row = data.rows.get(rowId);
        return row;
    }

    public synchronized HashMap<Table, TableData> getCache() {
        ensureLoaded(false);
        return this.cache;
    }

    public synchronized HashMap getChildRow(Table table, String parentId, String childId) {
        if (parentId == null) {
            throw new IllegalArgumentException("parentId cannot be null");
        }
        if (childId == null) {
            throw new IllegalArgumentException("childId cannot be null");
        }
        if (!childKeyColumns.containsKey(table)) {
            throw new IllegalArgumentException("cannot get child row for table: " + table);
        }

        ensureLoaded(false);
        TableData data = this.cache.get(table);

        if (data == null) {
            return null;
        }

        HashMap row = data.rows.get(joinKeys(parentId, childId));
        return row;
    }

    public synchronized Collection getRows(Table table) {
        return getTableRows(table);
    }

    public synchronized Collection<HashMap> getTableRows(Table table) {
        ensureLoaded(false);
        TableData data = this.cache.get(table);
        return data.rows.values();
    }

    public HashMap<Table,TableData> loadTables(Table ... tables) {

        SQLiteDatabase db = getReadableDatabase();
        HashMap<Table, TableData> result = new HashMap<>(2);

        for (Table table : tables) {
            TableData data = new TableData(table, loadTable(db, tableName(table)));
            result.put(table, data);
        }

        db.close();
        return result;
    }

    public final HashMap<String,HashMap> loadTable(SQLiteDatabase db, String tableName) {
        HashMap<String, HashMap> table = readTable(
            db,
            tableName,
            keyColumnsByTable.get(tableName),
            columnsByTable.get(tableName)
        );

        return table;
    }

    public synchronized boolean upsertRow(Table table, String rowKey, ContentValues values) {

        if (rowKey == null) {
            throw new IllegalArgumentException("rowKey cannot be null");
        }

        clearCache();

        SQLiteDatabase db = getWritableDatabase();

        boolean rowAffected = false;
        if (db.update(tableName(table), values, IDENTITIES_ICCID + " = ? ", new String[]{ rowKey }) != 0) {
            // updated existing row
            rowAffected = true;

        } else {
            // add new row. already contains key
            long rowid = db.insert(tableName(table), null, values);
            rowAffected = rowid != -1;
        }


        db.close();

        return rowAffected;
    }

    public synchronized int updateAllRows(Table table, ContentValues values) {

        if (values != null && values.size() != 0) {
            clearCache();

            SQLiteDatabase db = this.getWritableDatabase();

            // no where clause: every row of the table is updated
            int rows = db.update(tableName(table), values, null, null);
            db.close();

            return rows;
        }

        return 0;
    }

    public synchronized int deleteRow(String rowKey) {

        if (rowKey == null) {
            throw new IllegalArgumentException("rowKey cannot be null");
        }

        clearCache();

        SQLiteDatabase db = this.getWritableDatabase();

        int rows = 0;
        rows += deleteRowIn(db, Table.Identity, rowKey);
        rows += deleteRowIn(db, Table.Account, rowKey);

        db.close();

        return rows;
    }

    public synchronized int deleteRowFromTable(Table table, String rowKey) {

        if (rowKey == null) {
            throw new IllegalArgumentException("rowKey cannot be null");
        }

        clearCache();

        SQLiteDatabase db = this.getWritableDatabase();

        // delete a row in the given table only. other tables are untouched.
        int rows = 0;
        rows += deleteRowIn(db, table, rowKey);

        db.close();

        return rows;
    }

    public synchronized int deleteChildRows(Table parent) {

        if (!childKeyColumns.containsKey(parent)) {
            throw new IllegalArgumentException("cannot delete child row for parent table: " + parent);
        }

        clearChildCache();

        SQLiteDatabase db = this.getWritableDatabase();

        int rows = db.delete(tableName(parent), null, null);
        db.close();

        return rows;
    }

    public synchronized int deleteChildRowsByKey(Table parent, String rowKey) {

        if (rowKey == null) {
            throw new IllegalArgumentException("childKey cannot be null");
        }
        String columnName = childKeyColumns.get(parent);
        if (columnName == null) {
            throw new IllegalArgumentException("no key column found for child table: " + parent);
        }

        clearChildCache();

        SQLiteDatabase db = this.getWritableDatabase();

        String where = String.format(Locale.ENGLISH, "", columnName);
        int rows = db.delete(tableName(parent), where, new String[] { rowKey });
        db.close();

        return rows;
    }

    public synchronized int deleteAll() {

        clearCache();

        SQLiteDatabase db = this.getWritableDatabase();

        int rows = 0;
        rows += deleteTableRows(db, Table.Identity);
        rows += deleteTableRows(db, Table.Account);

        db.close();

        return rows;
    }


    public synchronized int clearTable(Table table) {

        clearCache();

        SQLiteDatabase db = this.getWritableDatabase();

        int rows = 0;
        rows += deleteTableRows(db, table);

        db.close();

        return rows;
    }

    public final int deleteRowIn(SQLiteDatabase db, Table table, String rowKey) {

        return db.delete(
            tableName(table),
            IDENTITIES_ICCID + " = ? ",
            new String[] { rowKey }
        );
    }

    public final int deleteTableRows(SQLiteDatabase db, Table table) {

        return db.delete(tableName(table), null, null);
    }

    public ContentValues newContentValues() {
        return new ContentValues();
    }

    public synchronized boolean setChildRows(Table table, String rowKey, ContentValues[] rows) throws MissingParentException {

        if (rowKey == null) {
            throw new IllegalArgumentException("parentKey cannot be null");
        }

        if (rows == null) {
            throw new IllegalArgumentException("data values cannot be null");
        }

        String columnName = childKeyColumns.get(table);

        if (columnName == null) {
            throw new IllegalArgumentException("cannot set child data to table " + table);
        }

        clearChildCache();

        SQLiteDatabase db = this.getWritableDatabase();

        String where = String.format(
            Locale.ENGLISH,
            IDENTITIES_ICCID + " = ? AND %s = ? ",
            childKeyColumns.get(table)
        );

        for (ContentValues update: rows) {

            String childKey = update.getAsString(columnName);
            if (childKey == null) {
                throw new IllegalArgumentException("row must contain child key value");
            }

            try {
                int rowsAffected = db.update(tableName(table), update, where, new String[]{ rowKey, childKey});

                if (rowsAffected == 0) {
                    // we will try to add new row instead. child key must be within.
                    long id = db.insert(tableName(table), null, update);

                    if (id == -1) {
                        // not created
                        throw new MissingParentException(table, rowKey, null);
                    }
                }
            }
            // exception thrown if parent key is invalid (constraint violation)
            catch (SQLiteException e) {
                throw new MissingParentException(table, rowKey, e);
            }
        }

        db.close();

        return true;
    }


    public final String joinKeys(String ... keys)
    {
        String value = "";

        for (String column: keys) {
            if (value.length() != 0) {
                value += "-";
            }
            value += column;
        }

        return value;
    }

    public static class MissingParentException extends Exception
    {
        public final Table parentTable;
        public final String parentKey;

        public MissingParentException(Table table, String key, Throwable cause)
        {
            super("Missing parent record '" + key + "' for table '" + table + "'", cause);
            this.parentTable = table;
            this.parentKey = key;
        }
    }

    public static class TableData
    {
        public final Table table;
        public final HashMap<String, HashMap> rows;

        public TableData(Table table, HashMap<String,HashMap> rows)
        {
            this.table = table;
            this.rows = rows == null ? new HashMap<>(0) : rows;
        }
    }

    public final boolean tableExists(String tableName, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
            "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
            new String[] { tableName }
        );

        boolean exists = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    @Override
    public synchronized void close()
    {
        super.close();
    }

    public final String tableName(Table table)
    {
        switch (table) {
        case Account:
            return ACCOUNT_TABLE;
        case Identity:
            return IDENTITIES_TABLE;
        case Entitlements:
            return ENTITLEMENTS_TABLE;
        default:
            throw new IllegalArgumentException("unexpected table enum value '" + table + "'");
        }
    }

    public final boolean insertAccount(SQLiteDatabase db, String iccid, HashMap<String, String> info) {
        if (info == null) {
            return false;
        }

        ContentValues account = newContentValues();

        putString(info, ACCOUNT_TOKEN, account);
        putString(info, ACCOUNT_ICCID, account);
        putString(info, "", account);
        putLong(info, ACCOUNT_POLLTIME, account);
        putLong(info, ACCOUNT_TOKENRENEWALTIME, account);
        putLong(info, ACCOUNT_TOKENFETCHTIME, account);
        putLong(info, ACCOUNT_SUBID, account);
        putLong(info, ACCOUNT_SLOTID, account);

        if (account.size() > 0) {
            long id = db.insert(ACCOUNT_TABLE, null, account);
            if (id != -1) {
                return true;
            }
        }

        return false;
    }

    public final boolean insertIdentity(SQLiteDatabase db, String iccid, HashMap<String, String> info) {
        if (info == null) {
            return false;
        }

        ContentValues identity = newContentValues();
        putString(info, IDENTITIES_CHECKSUM, identity);
        putString(info, IDENTITIES_IMSI, identity);
        putString(info, IDENTITIES_IMEI, identity);
        putString(info, IDENTITIES_ICCID, identity);
        putString(info, "", identity);

        putString(info, IDENTITIES_SIGNATURE, identity);
        putLong(info, IDENTITIES_SIGNCREATETIME, identity);
        putLong(info, IDENTITIES_SIGNEXPIRETIME, identity);
        putLong(info, IDENTITIES_SIGNCACHEEXPIRETIME, identity);
        putLong(info, IDENTITIES_SIGNTID, identity);

        if (identity.size() > 0) {
            long id = db.insert(IDENTITIES_TABLE, null, identity);
            if (id != -1) {
                return true;
            }
        }

        return false;
    }

    public void putString(HashMap<String, String> info, String key, ContentValues destination) {
        if (!info.containsKey(key)) {
            return;
        }

        String value = info.get(key);
        if (value == null || value.length() == 0) {
            return;
        }

        destination.put(key, value);
    }

    public void putLong(HashMap<String, String> info, String key, ContentValues destination) {
        if (!info.containsKey(key)) {
            return;
        }

        String value = info.get(key);
        if (value == null || value.length() == 0) {
            return;
        }

        try {
            long result = Long.valueOf(value);
            destination.put(key, result);
        } catch (NumberFormatException nfe) {
        }
    }

    public final void deleteCryptoArtifacts()
    {
        try {
            CryptoStore.getInstance().cleanArtifacts(appContext);
        } catch(CryptoException | RuntimeException e) {
            Log2.log("DatabaseHelper", "exception cleaning simpleCrypto artifacts. no-op", e);
        }
    }

}
