/*
 * Maps PlotSettingsDB objects to and from the PLOT_SETTINGS_DB table for greenDAO. createTable and
 * dropTable manage the schema, and bindValues writes an entity's fields into statement positions 1
 * to 9. The two readEntity methods read the same nine columns back from a cursor, starting at a
 * given offset. After an insert, updateKeyAfterInsert stores the new row id on the entity, so
 * getKey can return it for later updates, deletes and identity-scope lookups.
 */
package ch.hamilton.SensorModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PLOT_SETTINGS_DB".
*/
public class PlotSettingsDBDao extends AbstractDao<PlotSettingsDB, Long> {

    public static final String TABLENAME = "PLOT_SETTINGS_DB";

    /**
     * Properties of entity PlotSettingsDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It matches the column order in createTable,
         * the bind positions minus one and the cursor offsets used below, so all four must be kept
         * in step when a column is added.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Autoscale = new Property(1, boolean.class, "autoscale", false, "AUTOSCALE");
        public final static Property GraphRangeXLocation = new Property(2, double.class, "graphRangeXLocation", false, "GRAPH_RANGE_XLOCATION");
        public final static Property GraphRangeY2Location = new Property(3, double.class, "graphRangeY2Location", false, "GRAPH_RANGE_Y2_LOCATION");
        public final static Property GraphRangeYLocation = new Property(4, double.class, "graphRangeYLocation", false, "GRAPH_RANGE_YLOCATION");
        public final static Property GraphScaleX = new Property(5, double.class, "graphScaleX", false, "GRAPH_SCALE_X");
        public final static Property GraphScaleY = new Property(6, double.class, "graphScaleY", false, "GRAPH_SCALE_Y");
        public final static Property GraphScaleY2 = new Property(7, double.class, "graphScaleY2", false, "GRAPH_SCALE_Y2");
        public final static Property RefDate = new Property(8, java.util.Date.class, "refDate", false, "REF_DATE");
    };


    public PlotSettingsDBDao(DaoConfig config) {
        super(config);
    }
    
    public PlotSettingsDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PLOT_SETTINGS_DB' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'AUTOSCALE' INTEGER NOT NULL ," + // 1: autoscale
                "'GRAPH_RANGE_XLOCATION' REAL NOT NULL ," + // 2: graphRangeXLocation
                "'GRAPH_RANGE_Y2_LOCATION' REAL NOT NULL ," + // 3: graphRangeY2Location
                "'GRAPH_RANGE_YLOCATION' REAL NOT NULL ," + // 4: graphRangeYLocation
                "'GRAPH_SCALE_X' REAL NOT NULL ," + // 5: graphScaleX
                "'GRAPH_SCALE_Y' REAL NOT NULL ," + // 6: graphScaleY
                "'GRAPH_SCALE_Y2' REAL NOT NULL ," + // 7: graphScaleY2
                "'REF_DATE' INTEGER NOT NULL );"); // 8: refDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLOT_SETTINGS_DB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlotSettingsDB entity) {
        // Clearing first matters because a statement can be reused: with a null id, position 1
        // would otherwise keep the previous entity's id instead of staying NULL so SQLite picks a
        // new row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The column is INTEGER, so the flag is stored as 1 or 0; readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(2, entity.getAutoscale() ? 1L: 0L);
        stmt.bindDouble(3, entity.getGraphRangeXLocation());
        stmt.bindDouble(4, entity.getGraphRangeY2Location());
        stmt.bindDouble(5, entity.getGraphRangeYLocation());
        stmt.bindDouble(6, entity.getGraphScaleX());
        stmt.bindDouble(7, entity.getGraphScaleY());
        stmt.bindDouble(8, entity.getGraphScaleY2());
        // Dates are stored as milliseconds since the epoch; a null refDate throws here.
        stmt.bindLong(9, entity.getRefDate().getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlotSettingsDB readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in the row: with offset 3, id comes
        // from column 3 and refDate from column 11.
        PlotSettingsDB entity = new PlotSettingsDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // autoscale
            cursor.getDouble(offset + 2), // graphRangeXLocation
            cursor.getDouble(offset + 3), // graphRangeY2Location
            cursor.getDouble(offset + 4), // graphRangeYLocation
            cursor.getDouble(offset + 5), // graphScaleX
            cursor.getDouble(offset + 6), // graphScaleY
            cursor.getDouble(offset + 7), // graphScaleY2
            new java.util.Date(cursor.getLong(offset + 8)) // refDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlotSettingsDB entity, int offset) {
        // Overwrites every field of an existing instance in place rather than building a new one,
        // using the same column layout as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAutoscale(cursor.getShort(offset + 1) != 0);
        entity.setGraphRangeXLocation(cursor.getDouble(offset + 2));
        entity.setGraphRangeY2Location(cursor.getDouble(offset + 3));
        entity.setGraphRangeYLocation(cursor.getDouble(offset + 4));
        entity.setGraphScaleX(cursor.getDouble(offset + 5));
        entity.setGraphScaleY(cursor.getDouble(offset + 6));
        entity.setGraphScaleY2(cursor.getDouble(offset + 7));
        entity.setRefDate(new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PlotSettingsDB entity, long rowId) {
        // rowId is the SQLite row id of the inserted row, which for an INTEGER PRIMARY KEY column
        // is the _id value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PlotSettingsDB entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
