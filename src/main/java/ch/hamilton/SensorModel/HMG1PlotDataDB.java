/*
 * Holds one stored reading as a plain bean: its time, its float value and the id of the sensor row
 * it belongs to. HMG1PlotDataDBDao fills it from the HMG1_PLOT_DATA_DB table and writes it back
 * there.
 */
package ch.hamilton.SensorModel;

/**
 * Entity mapped to table "HMG1_PLOT_DATA_DB".
 */
public class HMG1PlotDataDB {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private java.util.Date date;
    private float value;
    /**
     * Holds the id of the SensorDB row this point belongs to.
     */
    private long sensor;

    public HMG1PlotDataDB(Long id, java.util.Date date, float value, long sensor) {
        this.id = id;
        this.date = date;
        this.value = value;
        this.sensor = sensor;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public long getSensor() {
        return sensor;
    }

    public void setSensor(long sensor) {
        this.sensor = sensor;
    }

}
