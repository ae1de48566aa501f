/*
 * Maps WifiBean objects to rows of the WIFI_BEAN table through greenDAO. The static helpers create
 * or drop the table, bindValues writes an entity's fields into a prepared statement, and readKey
 * and readEntity rebuild keys and entities from a cursor. The column order id, WIFI_NAME, WIFI_PWD
 * is shared by the Properties ordinals, the CREATE TABLE text, the 1-based statement bind indexes
 * and the 0-based cursor offsets, so all four must change together. After an insert, the generated
 * row id is written back into the entity.
 */
package com.fenbetia.common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "WIFI_BEAN".
*/
public class WifiBeanDao extends AbstractDao<WifiBean, Long> {

    public static final String TABLENAME = "WIFI_BEAN";

    /**
     * Properties of entity WifiBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, matching cursor offsets offset + 0 to
         * offset + 2, and the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WifiName = new Property(1, String.class, "wifiName", false, "WIFI_NAME");
        public final static Property WifiPwd = new Property(2, String.class, "wifiPwd", false, "WIFI_PWD");
    }


    public WifiBeanDao(DaoConfig config) {
        super(config);
    }
    
    public WifiBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WIFI_NAME\" TEXT," + // 1: wifiName
                "\"WIFI_PWD\" TEXT);"); // 2: wifiPwd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WifiBean entity) {
        // Clearing first matters because a null field is skipped below, and without it the
        // statement would keep a value bound for an earlier entity. A null id leaves parameter 1
        // as NULL, so AUTOINCREMENT assigns the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wifiName = entity.getWifiName();
        if (wifiName != null) {
            stmt.bindString(2, wifiName);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(3, wifiPwd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WifiBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wifiName = entity.getWifiName();
        if (wifiName != null) {
            stmt.bindString(2, wifiName);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(3, wifiPwd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's range, so offset points at _id, and a NULL
        // _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WifiBean readEntity(Cursor cursor, int offset) {
        WifiBean entity = new WifiBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wifiName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // wifiPwd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WifiBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWifiName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWifiPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WifiBean entity, long rowId) {
        // Stores the SQLite row id, which for an INTEGER PRIMARY KEY column is the _id value, so
        // the entity can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WifiBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WifiBean entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
