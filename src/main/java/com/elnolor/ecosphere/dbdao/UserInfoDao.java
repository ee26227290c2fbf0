/*
 * Maps UserInfo objects to the USER_INFO SQLite table through greenDAO's AbstractDao. bindValues
 * writes an entity into an insert or update statement, and the two readEntity overloads turn a
 * cursor row back into one. Column order (0 ACCOUNT, 1 NICK_NAME) is shared by Properties,
 * createTable, the 1-based bind indexes and the 0-based cursor offsets, so they must change
 * together. The key type is Void and every key method returns null, so rows have no key to load or
 * delete by.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of UserInfo, keyed like OperationLogDao: no primary key, ACCOUNT NOT NULL.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Void> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Account = new Property(0, String.class, "Account", false, "ACCOUNT");
        public final static Property NickName = new Property(1, String.class, "NickName", false, "NICK_NAME");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table, so repeated calls on
        // an existing database do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"ACCOUNT\" TEXT NOT NULL ," + // 0: Account
                "\"NICK_NAME\" TEXT);"); // 1: NickName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement is reused, so bindings are cleared first; an unbound NickName is then
        // written as NULL rather than the previous entity's value.
        stmt.clearBindings();
        // ACCOUNT is NOT NULL and Android's bindString rejects a null value, so the account must
        // be set before insert or update.
        stmt.bindString(1, entity.getAccount());
        String NickName = entity.getNickName();
        if (NickName != null) {
            stmt.bindString(2, NickName);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row, so offset + 1 is NICK_NAME;
        // the isNull check keeps a NULL column as null instead of reading it as a string.
        UserInfo entity = new UserInfo( //
            cursor.getString(offset + 0), // Account
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // NickName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setAccount(cursor.getString(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Void updateKeyAfterInsert(UserInfo entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(UserInfo entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
