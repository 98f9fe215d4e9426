/*
 * Holds one DAO for each of the four entity types over a shared SQLite database. The constructor
 * copies each type's config from the supplied map and gives the copy an identity scope of the
 * requested kind. It then builds the DAO on that copy with this session and registers the DAO
 * under its entity class, so the base session can route entity-level calls. clear() empties those
 * four scopes.
 */
package ch.hamilton.SensorModel;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sensorDBDaoConfig;
    private final DaoConfig hMG1PlotDataDBDaoConfig;
    private final DaoConfig hMG6PlotDataDBDaoConfig;
    private final DaoConfig plotSettingsDBDaoConfig;

    private final SensorDBDao sensorDBDao;
    private final HMG1PlotDataDBDao hMG1PlotDataDBDao;
    private final HMG6PlotDataDBDao hMG6PlotDataDBDao;
    private final PlotSettingsDBDao plotSettingsDBDao;

    /**
     * The map must hold an entry for each of the four DAO classes; a missing one makes get return
     * null and the clone call on it throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next on this session's own copy instead of on
        // the config object held in the shared map.
        sensorDBDaoConfig = daoConfigMap.get(SensorDBDao.class).clone();
        sensorDBDaoConfig.initIdentityScope(type);

        hMG1PlotDataDBDaoConfig = daoConfigMap.get(HMG1PlotDataDBDao.class).clone();
        hMG1PlotDataDBDaoConfig.initIdentityScope(type);

        hMG6PlotDataDBDaoConfig = daoConfigMap.get(HMG6PlotDataDBDao.class).clone();
        hMG6PlotDataDBDaoConfig.initIdentityScope(type);

        plotSettingsDBDaoConfig = daoConfigMap.get(PlotSettingsDBDao.class).clone();
        plotSettingsDBDaoConfig.initIdentityScope(type);

        sensorDBDao = new SensorDBDao(sensorDBDaoConfig, this);
        hMG1PlotDataDBDao = new HMG1PlotDataDBDao(hMG1PlotDataDBDaoConfig, this);
        hMG6PlotDataDBDao = new HMG6PlotDataDBDao(hMG6PlotDataDBDaoConfig, this);
        plotSettingsDBDao = new PlotSettingsDBDao(plotSettingsDBDaoConfig, this);

        // Registration is keyed by entity class, so handing a SensorDB to the base session's
        // generic methods reaches sensorDBDao.
        registerDao(SensorDB.class, sensorDBDao);
        registerDao(HMG1PlotDataDB.class, hMG1PlotDataDBDao);
        registerDao(HMG6PlotDataDB.class, hMG6PlotDataDBDao);
        registerDao(PlotSettingsDB.class, plotSettingsDBDao);
    }
    
    /**
     * Only the caches are emptied; entities already handed out stay as they are, and later loads
     * build new instances from the rows.
     */
    public void clear() {
        sensorDBDaoConfig.getIdentityScope().clear();
        hMG1PlotDataDBDaoConfig.getIdentityScope().clear();
        hMG6PlotDataDBDaoConfig.getIdentityScope().clear();
        plotSettingsDBDaoConfig.getIdentityScope().clear();
    }

    public SensorDBDao getSensorDBDao() {
        return sensorDBDao;
    }

    public HMG1PlotDataDBDao getHMG1PlotDataDBDao() {
        return hMG1PlotDataDBDao;
    }

    public HMG6PlotDataDBDao getHMG6PlotDataDBDao() {
        return hMG6PlotDataDBDao;
    }

    public PlotSettingsDBDao getPlotSettingsDBDao() {
        return plotSettingsDBDao;
    }

}
