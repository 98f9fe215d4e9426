/*
 * Maps HMG6PlotDataDB objects to the HMG6_PLOT_DATA_DB table for greenDAO, in the same layout as
 * the HMG1 DAO. The static methods create and drop the table. bindValues fills statement indices 1
 * to 4 from an entity, and the readEntity pair reads those four columns back from a cursor offset.
 * Property ordinals, bind indices and cursor offsets must all follow the CREATE TABLE order. A
 * cached query lists one sensor's points by date.
 */
package ch.hamilton.SensorModel;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table "HMG6_PLOT_DATA_DB".
*/
public class HMG6PlotDataDBDao extends AbstractDao<HMG6PlotDataDB, Long> {

    public static final String TABLENAME = "HMG6_PLOT_DATA_DB";

    /**
     * Properties of entity HMG6PlotDataDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property at ordinal 0, stored in the "_id" INTEGER PRIMARY KEY column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property Value = new Property(2, float.class, "value", false, "VALUE");
        public final static Property Sensor = new Property(3, long.class, "sensor", false, "SENSOR");
    };

    /**
     * Lazily built by _querySensorDB_Hmg6PlotData and kept for later calls; guarded by this DAO's
     * lock.
     */
    private Query<HMG6PlotDataDB> sensorDB_Hmg6PlotDataQuery;

    public HMG6PlotDataDBDao(DaoConfig config) {
        super(config);
    }
    
    public HMG6PlotDataDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The date is stored as a long, and DATE, VALUE and SENSOR are NOT NULL, so each entity
        // needs a non-null date.
        db.execSQL("CREATE TABLE " + constraint + "'HMG6_PLOT_DATA_DB' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DATE' INTEGER NOT NULL ," + // 1: date
                "'VALUE' REAL NOT NULL ," + // 2: value
                "'SENSOR' INTEGER NOT NULL );"); // 3: sensor
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HMG6_PLOT_DATA_DB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HMG6PlotDataDB entity) {
        // Without clearing, a reused statement would keep the last entity's id; a null id leaves
        // index 1 NULL so SQLite picks the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Stored as epoch milliseconds.
        stmt.bindLong(2, entity.getDate().getTime());
        // Widened to double for the REAL column; getFloat restores the same float when it is read.
        stmt.bindDouble(3, entity.getValue());
        // Stored without any check, so any long, 0 included, is accepted.
        stmt.bindLong(4, entity.getSensor());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HMG6PlotDataDB readEntity(Cursor cursor, int offset) {
        // No null checks at offsets 1 to 3, since those columns can't be NULL; the stored
        // milliseconds become a Date.
        HMG6PlotDataDB entity = new HMG6PlotDataDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.getFloat(offset + 2), // value
            cursor.getLong(offset + 3) // sensor
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HMG6PlotDataDB entity, int offset) {
        // Overwrites an existing object's fields in the constructor's column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setValue(cursor.getFloat(offset + 2));
        entity.setSensor(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HMG6PlotDataDB entity, long rowId) {
        // The row id is the _id value because the key is an INTEGER PRIMARY KEY; row id 7 becomes
        // id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HMG6PlotDataDB entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Rows may be updated by key.
        return true;
    }
    
    /** Internal query to resolve the "hmg6PlotData" to-many relationship of SensorDB. */
    public List<HMG6PlotDataDB> _querySensorDB_Hmg6PlotData(long sensor) {
        // Only the first caller builds the query; the lock keeps a second thread from building it
        // too.
        synchronized (this) {
            if (sensorDB_Hmg6PlotDataQuery == null) {
                QueryBuilder<HMG6PlotDataDB> queryBuilder = queryBuilder();
                // The null argument reserves parameter 0, which is set per call.
                queryBuilder.where(Properties.Sensor.eq(null));
                // Oldest point first, so the first and last elements are the earliest and latest.
                queryBuilder.orderAsc(Properties.Date);
                sensorDB_Hmg6PlotDataQuery = queryBuilder.build();
            }
        }
        // A thread-local copy, so each thread sets its own parameter.
        Query<HMG6PlotDataDB> query = sensorDB_Hmg6PlotDataQuery.forCurrentThread();
        query.setParameter(0, sensor);
        // All points of the sensor, earliest first; an unknown sensor id gives an empty list.
        return query.list();
    }

}
