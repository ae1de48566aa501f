/*
 * Maps AudiobooksSort objects to rows of the AUDIOBOOKS_SORT table for greenDAO. createTable and
 * dropTable manage the schema, and the two bindValues methods write an entity's eight fields into
 * an insert or update statement. The two readEntity methods and readKey turn a cursor row back
 * into an entity, and updateKeyAfterInsert records the new row id. Column order is the shared
 * contract: Properties ordinals 0 to 7, the CREATE TABLE order, bind indexes 1 to 8 and cursor
 * offsets 0 to 7 must all match, so adding a field means changing each of them.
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
 * DAO for table "AUDIOBOOKS_SORT".
 */
public class AudiobooksSortDao extends AbstractDao<AudiobooksSort, Long> {

    public static final String TABLENAME = "AUDIOBOOKS_SORT";

    /**
     * Properties of entity AudiobooksSort.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, the name Android cursor adapters look for. The other
         * columns use the field names in upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fileid = new Property(1, Long.class, "fileid", false, "FILEID");
        public final static Property Filetitle = new Property(2, String.class, "filetitle", false, "FILETITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Filetime = new Property(4, String.class, "filetime", false, "FILETIME");
        public final static Property Delstatus = new Property(5, String.class, "delstatus", false, "DELSTATUS");
        public final static Property Iscollection = new Property(6, String.class, "iscollection", false, "ISCOLLECTION");
        public final static Property Sortid = new Property(7, String.class, "sortid", false, "SORTID");
    }


    public AudiobooksSortDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper passes false in onCreate, which runs only on a new database; with
        // true, the call does nothing if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIOBOOKS_SORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILEID\" INTEGER," + // 1: fileid
                "\"FILETITLE\" TEXT," + // 2: filetitle
                "\"URL\" TEXT," + // 3: url
                "\"FILETIME\" TEXT," + // 4: filetime
                "\"DELSTATUS\" TEXT," + // 5: delstatus
                "\"ISCOLLECTION\" TEXT," + // 6: iscollection
                "\"SORTID\" TEXT);"); // 7: sortid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIOBOOKS_SORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudiobooksSort entity) {
        // Statements are reused, and a null field leaves its index unbound; clearing first makes
        // that index read as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound, so SQLite assigns the next id on insert; an entity
            // that already has an id is written under that id.
            stmt.bindLong(1, id);
        }

        Long fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindLong(2, fileid);
        }

        String filetitle = entity.getFiletitle();
        if (filetitle != null) {
            stmt.bindString(3, filetitle);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String filetime = entity.getFiletime();
        if (filetime != null) {
            stmt.bindString(5, filetime);
        }

        String delstatus = entity.getDelstatus();
        if (delstatus != null) {
            stmt.bindString(6, delstatus);
        }

        String iscollection = entity.getIscollection();
        if (iscollection != null) {
            stmt.bindString(7, iscollection);
        }

        String sortid = entity.getSortid();
        if (sortid != null) {
            stmt.bindString(8, sortid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudiobooksSort entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindLong(2, fileid);
        }

        String filetitle = entity.getFiletitle();
        if (filetitle != null) {
            stmt.bindString(3, filetitle);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String filetime = entity.getFiletime();
        if (filetime != null) {
            stmt.bindString(5, filetime);
        }

        String delstatus = entity.getDelstatus();
        if (delstatus != null) {
            stmt.bindString(6, delstatus);
        }

        String iscollection = entity.getIscollection();
        if (iscollection != null) {
            stmt.bindString(7, iscollection);
        }

        String sortid = entity.getSortid();
        if (sortid != null) {
            stmt.bindString(8, sortid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AudiobooksSort readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL in the row stays null in the entity
        // instead of turning into 0.
        AudiobooksSort entity = new AudiobooksSort( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // fileid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filetitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filetime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // delstatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // iscollection
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // sortid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudiobooksSort entity, int offset) {
        // Refills an existing object in place and overwrites all eight fields, setting to null any
        // that are NULL in the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFiletitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFiletime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDelstatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIscollection(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSortid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(AudiobooksSort entity, long rowId) {
        // Writes the new row id back into the entity, so later updates or deletes of the same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AudiobooksSort entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudiobooksSort entity) {
        // Unlike getKey, this reads the id without checking entity for null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update entities and refill existing objects from the table.
        return true;
    }

}
