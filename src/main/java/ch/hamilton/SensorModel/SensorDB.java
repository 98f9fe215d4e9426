/*
 * Holds one sensor row and, when attached to a DaoSession, loads its related rows on demand. The
 * plotSettings field is the key of a PlotSettingsDB row, which getPlotSettingsDB fetches and
 * caches. getHmg1PlotData and getHmg6PlotData query their DAOs with this sensor's id and keep the
 * list until the matching reset method is called. __setDaoSession must run before these lazy
 * getters or the delete, update and refresh shortcuts, which otherwise throw DaoException.
 */
package ch.hamilton.SensorModel;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class SensorDB {

    private Long id;
    private byte[] availCaliPoints;
    private byte[] availInterfaces;
    private byte[] availParamsCoeffs;
    private short displayOrder;
    private String hmg1Unit;
    /**
     * Float and Short wrappers here can hold null, unlike displayOrder and plotSettings, which are
     * primitives.
     */
    private Float hmg1Value;
    private String hmg6Unit;
    private Float hmg6Value;
    private String name;
    private byte[] operatorLevelCode;
    private String address;
    private Float signalStrength;
    private String status;
    private String type;
    private Short visible;
    private String userendFWVersion;
    /**
     * Key of the linked PlotSettingsDB row; being a primitive it always carries a value, 0 when
     * never set.
     */
    private long plotSettings;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SensorDBDao myDao;

    /**
     * Cache for the to-one relation; plotSettingsDB__resolvedKey records which plotSettings key it
     * was loaded for, so a changed key triggers a fresh load.
     */
    private PlotSettingsDB plotSettingsDB;
    private Long plotSettingsDB__resolvedKey;

    /**
     * Null means not loaded yet: the getters query on first access, and the reset methods set
     * these back to null.
     */
    private List<HMG1PlotDataDB> hmg1PlotData;
    private List<HMG6PlotDataDB> hmg6PlotData;

    public SensorDB() {
    }

    public SensorDB(Long id) {
        this.id = id;
    }

    public SensorDB(Long id, byte[] availCaliPoints, byte[] availInterfaces, byte[] availParamsCoeffs, short displayOrder, String hmg1Unit, Float hmg1Value, String hmg6Unit, Float hmg6Value, String name, byte[] operatorLevelCode, String address, Float signalStrength, String status, String type, Short visible, String userendFWVersion, long plotSettings) {
        this.id = id;
        this.availCaliPoints = availCaliPoints;
        this.availInterfaces = availInterfaces;
        this.availParamsCoeffs = availParamsCoeffs;
        this.displayOrder = displayOrder;
        this.hmg1Unit = hmg1Unit;
        this.hmg1Value = hmg1Value;
        this.hmg6Unit = hmg6Unit;
        this.hmg6Value = hmg6Value;
        this.name = name;
        this.operatorLevelCode = operatorLevelCode;
        this.address = address;
        this.signalStrength = signalStrength;
        this.status = status;
        this.type = type;
        this.visible = visible;
        this.userendFWVersion = userendFWVersion;
        this.plotSettings = plotSettings;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the same session so the two stay in step, and passing null
        // detaches the entity. Both fields are transient, so a Java-serialized copy arrives
        // without a session.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSensorDBDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getAvailCaliPoints() {
        return availCaliPoints;
    }

    public void setAvailCaliPoints(byte[] availCaliPoints) {
        this.availCaliPoints = availCaliPoints;
    }

    public byte[] getAvailInterfaces() {
        return availInterfaces;
    }

    public void setAvailInterfaces(byte[] availInterfaces) {
        this.availInterfaces = availInterfaces;
    }

    public byte[] getAvailParamsCoeffs() {
        return availParamsCoeffs;
    }

    public void setAvailParamsCoeffs(byte[] availParamsCoeffs) {
        this.availParamsCoeffs = availParamsCoeffs;
    }

    public short getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(short displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getHmg1Unit() {
        return hmg1Unit;
    }

    public void setHmg1Unit(String hmg1Unit) {
        this.hmg1Unit = hmg1Unit;
    }

    public Float getHmg1Value() {
        return hmg1Value;
    }

    public void setHmg1Value(Float hmg1Value) {
        this.hmg1Value = hmg1Value;
    }

    public String getHmg6Unit() {
        return hmg6Unit;
    }

    public void setHmg6Unit(String hmg6Unit) {
        this.hmg6Unit = hmg6Unit;
    }

    public Float getHmg6Value() {
        return hmg6Value;
    }

    public void setHmg6Value(Float hmg6Value) {
        this.hmg6Value = hmg6Value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getOperatorLevelCode() {
        return operatorLevelCode;
    }

    public void setOperatorLevelCode(byte[] operatorLevelCode) {
        this.operatorLevelCode = operatorLevelCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Float getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Float signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Short getVisible() {
        return visible;
    }

    public void setVisible(Short visible) {
        this.visible = visible;
    }

    public String getUserendFWVersion() {
        return userendFWVersion;
    }

    public void setUserendFWVersion(String userendFWVersion) {
        this.userendFWVersion = userendFWVersion;
    }

    public long getPlotSettings() {
        return plotSettings;
    }

    /**
     * Changing the key leaves the cached PlotSettingsDB untouched; getPlotSettingsDB notices the
     * mismatch on its next call and reloads.
     */
    public void setPlotSettings(long plotSettings) {
        this.plotSettings = plotSettings;
    }

    /** To-one relationship, resolved on first access. */
    public PlotSettingsDB getPlotSettingsDB() {
        // Example: with resolvedKey 5 and plotSettings changed to 7, the keys differ and row 7 is
        // loaded; a second call with key 7 returns the cache without a query.
        long __key = this.plotSettings;
        if (plotSettingsDB__resolvedKey == null || !plotSettingsDB__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PlotSettingsDBDao targetDao = daoSession.getPlotSettingsDBDao();
            // load can return null when no row has this key, and that null is then cached against
            // the key like any other result.
            PlotSettingsDB plotSettingsDBNew = targetDao.load(__key);
            // The query runs outside the lock, which covers only the assignment of the cached
            // object and its key, so the two change as a pair.
            synchronized (this) {
                plotSettingsDB = plotSettingsDBNew;
            	plotSettingsDB__resolvedKey = __key;
            }
        }
        return plotSettingsDB;
    }

    public void setPlotSettingsDB(PlotSettingsDB plotSettingsDB) {
        if (plotSettingsDB == null) {
            // Rejects null because plotSettings is a primitive key and cannot represent a missing
            // link.
            throw new DaoException("To-one property 'plotSettings' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            this.plotSettingsDB = plotSettingsDB;
            // getId() is unboxed into the long field, so the target must already have an id, that
            // is, it must be inserted or given one.
            plotSettings = plotSettingsDB.getId();
            plotSettingsDB__resolvedKey = plotSettings;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<HMG1PlotDataDB> getHmg1PlotData() {
        if (hmg1PlotData == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HMG1PlotDataDBDao targetDao = daoSession.getHMG1PlotDataDBDao();
            // The query runs before the lock is taken; if two threads race, the inner null check
            // keeps whichever list was stored first and drops the other result.
            List<HMG1PlotDataDB> hmg1PlotDataNew = targetDao._querySensorDB_Hmg1PlotData(id);
            synchronized (this) {
                if(hmg1PlotData == null) {
                    hmg1PlotData = hmg1PlotDataNew;
                }
            }
        }
        return hmg1PlotData;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHmg1PlotData() {
        // Only the cached list is dropped; the rows in the database are unchanged.
        hmg1PlotData = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<HMG6PlotDataDB> getHmg6PlotData() {
        if (hmg6PlotData == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HMG6PlotDataDBDao targetDao = daoSession.getHMG6PlotDataDBDao();
            // Same lazy pattern as getHmg1PlotData, querying the HMG6 DAO with this sensor's id.
            List<HMG6PlotDataDB> hmg6PlotDataNew = targetDao._querySensorDB_Hmg6PlotData(id);
            synchronized (this) {
                if(hmg6PlotData == null) {
                    hmg6PlotData = hmg6PlotDataNew;
                }
            }
        }
        return hmg6PlotData;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHmg6PlotData() {
        hmg6PlotData = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set through __setDaoSession, so an entity that has not been given a
        // session fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
