/*
 * A greenDAO mapping between TimedTask and the TIMED_TASK table of ten TEXT columns. Properties
 * gives each column an ordinal and a name for queries. bindValues writes an entity into an insert
 * statement, and the two readEntity methods build or fill an entity from a cursor row. The key
 * type is Void, and every key method returns null, so greenDAO tracks no identity for these rows.
 * The column order has to match across Properties, createTable, bindValues and readEntity.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of TimedTask, keyed like OperationLogDao: no primary key, ACCOUNT NOT NULL.
 */
public class TimedTaskDao extends AbstractDao<TimedTask, Void> {

    public static final String TABLENAME = "TIMED_TASK";

    /**
     * Properties of entity TimedTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Ordinal 0 is read at offset + 0 in readEntity and bound at index 1 in bindValues.
         */
        public final static Property Account = new Property(0, String.class, "Account", false, "ACCOUNT");
        public final static Property RobotType = new Property(1, String.class, "RobotType", false, "ROBOT_TYPE");
        public final static Property RobotNo = new Property(2, String.class, "RobotNo", false, "ROBOT_NO");
        public final static Property FunctionNo = new Property(3, String.class, "FunctionNo", false, "FUNCTION_NO");
        public final static Property FunctionSetName = new Property(4, String.class, "FunctionSetName", false, "FUNCTION_SET_NAME");
        public final static Property FunctionSetState = new Property(5, String.class, "FunctionSetState", false, "FUNCTION_SET_STATE");
        public final static Property StartTime = new Property(6, String.class, "StartTime", false, "START_TIME");
        public final static Property EndTime = new Property(7, String.class, "EndTime", false, "END_TIME");
        public final static Property Remark = new Property(8, String.class, "Remark", false, "REMARK");
        /**
         * Ordinals 0 to 9 follow the CREATE TABLE column order. Inserting or reordering a property
         * means shifting the bind indexes and cursor offsets to match.
         */
        public final static Property WeekDate = new Property(9, String.class, "WeekDate", false, "WEEK_DATE");
    }

    public TimedTaskDao(DaoConfig config) {
        super(config);
    }

    public TimedTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is CREATE TABLE IF NOT EXISTS "TIMED_TASK" (...).
        // Without it, CREATE TABLE fails when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ACCOUNT is NOT NULL, and the other nine columns accept NULL. No column is a primary
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMED_TASK\" (" + //
                "\"ACCOUNT\" TEXT NOT NULL ," + // 0: Account
                "\"ROBOT_TYPE\" TEXT," + // 1: RobotType
                "\"ROBOT_NO\" TEXT," + // 2: RobotNo
                "\"FUNCTION_NO\" TEXT," + // 3: FunctionNo
                "\"FUNCTION_SET_NAME\" TEXT," + // 4: FunctionSetName
                "\"FUNCTION_SET_STATE\" TEXT," + // 5: FunctionSetState
                "\"START_TIME\" TEXT," + // 6: StartTime
                "\"END_TIME\" TEXT," + // 7: EndTime
                "\"REMARK\" TEXT," + // 8: Remark
                "\"WEEK_DATE\" TEXT);"); // 9: WeekDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "TIMED_TASK", which does not fail
        // when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMED_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TimedTask entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Without clearing, a null field would keep the previous entity's value.
        stmt.clearBindings();
        // SQLite bind indexes start at 1, so the column with ordinal n is bound at n + 1: Account,
        // ordinal 0, binds at index 1.
        stmt.bindString(1, entity.getAccount());
        String RobotType = entity.getRobotType();
        // A null field stays unbound, and after clearBindings an unbound parameter is written as
        // SQL NULL.
        if (RobotType != null) {
            stmt.bindString(2, RobotType);
        }
        String RobotNo = entity.getRobotNo();
        if (RobotNo != null) {
            stmt.bindString(3, RobotNo);
        }
        String FunctionNo = entity.getFunctionNo();
        if (FunctionNo != null) {
            stmt.bindString(4, FunctionNo);
        }
        String FunctionSetName = entity.getFunctionSetName();
        if (FunctionSetName != null) {
            stmt.bindString(5, FunctionSetName);
        }
        String FunctionSetState = entity.getFunctionSetState();
        if (FunctionSetState != null) {
            stmt.bindString(6, FunctionSetState);
        }
        String StartTime = entity.getStartTime();
        if (StartTime != null) {
            stmt.bindString(7, StartTime);
        }
        String EndTime = entity.getEndTime();
        if (EndTime != null) {
            stmt.bindString(8, EndTime);
        }
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(9, Remark);
        }
        String WeekDate = entity.getWeekDate();
        if (WeekDate != null) {
            stmt.bindString(10, WeekDate);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so no key is read from any row.
        return null;
    }

    @Override
    public TimedTask readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. Account, the NOT NULL
        // column, is read directly, and each other column goes through isNull so that SQL NULL
        // becomes a Java null.
        TimedTask entity = new TimedTask( //
            cursor.getString(offset + 0), // Account
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RobotType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // RobotNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FunctionNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FunctionSetName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // FunctionSetState
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // StartTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // EndTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // WeekDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TimedTask entity, int offset) {
        // Fills an existing entity in place, with the same offsets as the constructor form above.
        entity.setAccount(cursor.getString(offset + 0));
        entity.setRobotType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRobotNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFunctionNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFunctionSetName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFunctionSetState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEndTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWeekDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Void updateKeyAfterInsert(TimedTask entity, long rowId) {
        // No key property exists, so the rowId SQLite assigns on insert is not kept on the entity.
        return null;
    }

    @Override
    public Void getKey(TimedTask entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that entities of this DAO may be passed to its update calls.
        return true;
    }

}
