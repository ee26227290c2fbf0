/*
 * Maps OperationLog objects to rows of the OPERATION_LOG table for greenDAO. DaoMaster calls the
 * static createTable and dropTable, and the overrides convert an entity to a statement or a cursor
 * row to an entity. Three things must agree on column order: the Properties ordinals, the CREATE
 * TABLE column list, and the positions used for binding and reading. The table has no primary key,
 * so the key type is Void and each key override returns null.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class OperationLogDao extends AbstractDao<OperationLog, Void> {

    public static final String TABLENAME = "OPERATION_LOG";

    /**
     * Properties of entity OperationLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * false marks a column that is not the primary key, and no property here is marked as one.
         */
        public final static Property Account = new Property(0, String.class, "Account", false, "ACCOUNT");
        public final static Property RobotType = new Property(1, String.class, "RobotType", false, "ROBOT_TYPE");
        public final static Property RobotNo = new Property(2, String.class, "RobotNo", false, "ROBOT_NO");
        public final static Property OperationType = new Property(3, String.class, "OperationType", false, "OPERATION_TYPE");
        public final static Property Province = new Property(4, String.class, "Province", false, "PROVINCE");
        public final static Property City = new Property(5, String.class, "City", false, "CITY");
        public final static Property Area = new Property(6, String.class, "Area", false, "AREA");
        public final static Property AppType = new Property(7, String.class, "AppType", false, "APP_TYPE");
        public final static Property AppVersion = new Property(8, String.class, "AppVersion", false, "APP_VERSION");
        public final static Property OperationDate = new Property(9, String.class, "OperationDate", false, "OPERATION_DATE");
        public final static Property Remark = new Property(10, String.class, "Remark", false, "REMARK");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor.
     */
    public OperationLogDao(DaoConfig config) {
        super(config);
    }
    
    public OperationLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement reads CREATE TABLE IF NOT EXISTS, which does
        // nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ACCOUNT is NOT NULL, and there is no PRIMARY KEY, so each row has only SQLite's
        // implicit rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"OPERATION_LOG\" (" + //
                "\"ACCOUNT\" TEXT NOT NULL ," + // 0: Account
                "\"ROBOT_TYPE\" TEXT," + // 1: RobotType
                "\"ROBOT_NO\" TEXT," + // 2: RobotNo
                "\"OPERATION_TYPE\" TEXT," + // 3: OperationType
                "\"PROVINCE\" TEXT," + // 4: Province
                "\"CITY\" TEXT," + // 5: City
                "\"AREA\" TEXT," + // 6: Area
                "\"APP_TYPE\" TEXT," + // 7: AppType
                "\"APP_VERSION\" TEXT," + // 8: AppVersion
                "\"OPERATION_DATE\" TEXT," + // 9: OperationDate
                "\"REMARK\" TEXT);"); // 10: Remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OPERATION_LOG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OperationLog entity) {
        // The statement is reused across inserts and null fields are skipped below, so without
        // this clear a value bound for the previous entity would stay on that parameter; after
        // clearing, every skipped parameter is NULL.
        stmt.clearBindings();

        // Bound without a null check to match the NOT NULL column; bindString throws
        // IllegalArgumentException on null, so an entity with a null Account fails before reaching
        // the database.
        stmt.bindString(1, entity.getAccount());
 
        // SQL parameters start at 1, so each bind index is the property ordinal plus one:
        // RobotType has ordinal 1 and binds at 2, and Remark has ordinal 10 and binds at 11.
        String RobotType = entity.getRobotType();
        if (RobotType != null) {
            stmt.bindString(2, RobotType);
        }
 
        String RobotNo = entity.getRobotNo();
        if (RobotNo != null) {
            stmt.bindString(3, RobotNo);
        }
 
        String OperationType = entity.getOperationType();
        if (OperationType != null) {
            stmt.bindString(4, OperationType);
        }
 
        String Province = entity.getProvince();
        if (Province != null) {
            stmt.bindString(5, Province);
        }
 
        String City = entity.getCity();
        if (City != null) {
            stmt.bindString(6, City);
        }
 
        String Area = entity.getArea();
        if (Area != null) {
            stmt.bindString(7, Area);
        }
 
        String AppType = entity.getAppType();
        if (AppType != null) {
            stmt.bindString(8, AppType);
        }
 
        String AppVersion = entity.getAppVersion();
        if (AppVersion != null) {
            stmt.bindString(9, AppVersion);
        }
 
        String OperationDate = entity.getOperationDate();
        if (OperationDate != null) {
            stmt.bindString(10, OperationDate);
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(11, Remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public OperationLog readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so table column i is read at
        // offset + i; with offset 3, Remark comes from cursor column 13. Account skips the isNull
        // test because the table never stores NULL there.
        OperationLog entity = new OperationLog( //
            cursor.getString(offset + 0), // Account
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RobotType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // RobotNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // OperationType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Province
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // City
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Area
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // AppType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // AppVersion
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // OperationDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // Remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OperationLog entity, int offset) {
        // Uses the same column mapping as the constructor form but overwrites the fields of an
        // existing object in place.
        entity.setAccount(cursor.getString(offset + 0));
        entity.setRobotType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRobotNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOperationType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProvince(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArea(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAppVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOperationDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(OperationLog entity, long rowId) {
        // rowId is not stored anywhere because the entity has no key property.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(OperationLog entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
