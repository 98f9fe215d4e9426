/*
 * Maps SensorDB objects to the SENSOR_DB table for greenDAO. createTable defines eighteen columns.
 * bindValues writes them at indices 1 to 18 and binds each nullable one only when its getter
 * returns non-null. readEntity reads them at cursor offsets 0 to 17 and turns SQL NULL back into
 * Java null. When the DAO is built with a session, attachEntity hands that session to each entity
 * it attaches.
 */
package ch.hamilton.SensorModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SENSOR_DB".
*/
public class SensorDBDao extends AbstractDao<SensorDB, Long> {

    public static final String TABLENAME = "SENSOR_DB";

    /**
     * Properties of entity SensorDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 17 match the column positions; a statement index is the ordinal plus one,
         * and a cursor column is the offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AvailCaliPoints = new Property(1, byte[].class, "availCaliPoints", false, "AVAIL_CALI_POINTS");
        public final static Property AvailInterfaces = new Property(2, byte[].class, "availInterfaces", false, "AVAIL_INTERFACES");
        public final static Property AvailParamsCoeffs = new Property(3, byte[].class, "availParamsCoeffs", false, "AVAIL_PARAMS_COEFFS");
        /**
         * A primitive short, so its column is NOT NULL and always bound.
         */
        public final static Property DisplayOrder = new Property(4, short.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property Hmg1Unit = new Property(5, String.class, "hmg1Unit", false, "HMG1_UNIT");
        public final static Property Hmg1Value = new Property(6, Float.class, "hmg1Value", false, "HMG1_VALUE");
        public final static Property Hmg6Unit = new Property(7, String.class, "hmg6Unit", false, "HMG6_UNIT");
        public final static Property Hmg6Value = new Property(8, Float.class, "hmg6Value", false, "HMG6_VALUE");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property OperatorLevelCode = new Property(10, byte[].class, "operatorLevelCode", false, "OPERATOR_LEVEL_CODE");
        public final static Property Address = new Property(11, String.class, "address", false, "ADDRESS");
        public final static Property SignalStrength = new Property(12, Float.class, "signalStrength", false, "SIGNAL_STRENGTH");
        public final static Property Status = new Property(13, String.class, "status", false, "STATUS");
        public final static Property Type = new Property(14, String.class, "type", false, "TYPE");
        public final static Property Visible = new Property(15, Short.class, "visible", false, "VISIBLE");
        public final static Property UserendFWVersion = new Property(16, String.class, "userendFWVersion", false, "USEREND_FWVERSION");
        /**
         * A primitive long and NOT NULL like DISPLAY_ORDER; every other non-key property is an
         * object type and may be null.
         */
        public final static Property PlotSettings = new Property(17, long.class, "plotSettings", false, "PLOT_SETTINGS");
    };

    /**
     * Set only by the two-argument constructor; with the config-only constructor it stays null,
     * and attachEntity then gives entities a null session.
     */
    private DaoSession daoSession;


    public SensorDBDao(DaoConfig config) {
        super(config);
    }
    
    public SensorDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Object-typed fields get nullable columns: BLOB for the byte arrays, REAL for the Floats,
        // INTEGER for the Short and for both primitives.
        db.execSQL("CREATE TABLE " + constraint + "'SENSOR_DB' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'AVAIL_CALI_POINTS' BLOB," + // 1: availCaliPoints
                "'AVAIL_INTERFACES' BLOB," + // 2: availInterfaces
                "'AVAIL_PARAMS_COEFFS' BLOB," + // 3: availParamsCoeffs
                "'DISPLAY_ORDER' INTEGER NOT NULL ," + // 4: displayOrder
                "'HMG1_UNIT' TEXT," + // 5: hmg1Unit
                "'HMG1_VALUE' REAL," + // 6: hmg1Value
                "'HMG6_UNIT' TEXT," + // 7: hmg6Unit
                "'HMG6_VALUE' REAL," + // 8: hmg6Value
                "'NAME' TEXT," + // 9: name
                "'OPERATOR_LEVEL_CODE' BLOB," + // 10: operatorLevelCode
                "'ADDRESS' TEXT," + // 11: address
                "'SIGNAL_STRENGTH' REAL," + // 12: signalStrength
                "'STATUS' TEXT," + // 13: status
                "'TYPE' TEXT," + // 14: type
                "'VISIBLE' INTEGER," + // 15: visible
                "'USEREND_FWVERSION' TEXT," + // 16: userendFWVersion
                "'PLOT_SETTINGS' INTEGER NOT NULL );"); // 17: plotSettings
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SENSOR_DB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SensorDB entity) {
        // Nullable columns are bound only when set; clearBindings leaves the others NULL.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, and AUTOINCREMENT picks the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Byte arrays are stored as BLOBs; a null array leaves the column NULL instead of storing
        // an empty blob.
        byte[] availCaliPoints = entity.getAvailCaliPoints();
        if (availCaliPoints != null) {
            stmt.bindBlob(2, availCaliPoints);
        }
 
        byte[] availInterfaces = entity.getAvailInterfaces();
        if (availInterfaces != null) {
            stmt.bindBlob(3, availInterfaces);
        }
 
        byte[] availParamsCoeffs = entity.getAvailParamsCoeffs();
        if (availParamsCoeffs != null) {
            stmt.bindBlob(4, availParamsCoeffs);
        }
        // Always bound, because the primitive short has no null; it is widened to long.
        stmt.bindLong(5, entity.getDisplayOrder());
 
        String hmg1Unit = entity.getHmg1Unit();
        if (hmg1Unit != null) {
            stmt.bindString(6, hmg1Unit);
        }
 
        Float hmg1Value = entity.getHmg1Value();
        if (hmg1Value != null) {
            // Float values are bound as double and read back later with getFloat.
            stmt.bindDouble(7, hmg1Value);
        }
 
        String hmg6Unit = entity.getHmg6Unit();
        if (hmg6Unit != null) {
            stmt.bindString(8, hmg6Unit);
        }
 
        Float hmg6Value = entity.getHmg6Value();
        if (hmg6Value != null) {
            stmt.bindDouble(9, hmg6Value);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        byte[] operatorLevelCode = entity.getOperatorLevelCode();
        if (operatorLevelCode != null) {
            stmt.bindBlob(11, operatorLevelCode);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }
 
        Float signalStrength = entity.getSignalStrength();
        if (signalStrength != null) {
            stmt.bindDouble(13, signalStrength);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(14, status);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(15, type);
        }
 
        Short visible = entity.getVisible();
        if (visible != null) {
            // The Short is widened to long for the INTEGER column.
            stmt.bindLong(16, visible);
        }
 
        String userendFWVersion = entity.getUserendFWVersion();
        if (userendFWVersion != null) {
            stmt.bindString(17, userendFWVersion);
        }
        // The last column, index 18, is always bound from the primitive long.
        stmt.bindLong(18, entity.getPlotSettings());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(SensorDB entity) {
        // The library's own attach step runs before the session is set.
        super.attachEntity(entity);
        // Runs after every insert and load; the entity's relation getters need the session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset 0; NULL becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SensorDB readEntity(Cursor cursor, int offset) {
        // Only offsets 4 and 17 skip the null check, since those columns are NOT NULL; every other
        // column is checked so that NULL becomes null instead of 0, an empty string or an empty
        // array.
        SensorDB entity = new SensorDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // availCaliPoints
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // availInterfaces
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // availParamsCoeffs
            cursor.getShort(offset + 4), // displayOrder
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hmg1Unit
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // hmg1Value
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // hmg6Unit
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // hmg6Value
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10), // operatorLevelCode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // address
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // signalStrength
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // status
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15), // visible
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userendFWVersion
            cursor.getLong(offset + 17) // plotSettings
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SensorDB entity, int offset) {
        // Same columns in the same order as the constructor call above, written into an existing
        // object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvailCaliPoints(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setAvailInterfaces(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setAvailParamsCoeffs(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setDisplayOrder(cursor.getShort(offset + 4));
        entity.setHmg1Unit(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHmg1Value(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setHmg6Unit(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHmg6Value(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOperatorLevelCode(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSignalStrength(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setStatus(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVisible(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15));
        entity.setUserendFWVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPlotSettings(cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SensorDB entity, long rowId) {
        // The row id equals _id because _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SensorDB entity) {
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
        // Lets rows be updated by key.
        return true;
    }
    
}
