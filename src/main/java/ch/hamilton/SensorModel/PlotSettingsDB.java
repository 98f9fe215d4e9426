/*
 * Plain data holder for one row of the PLOT_SETTINGS_DB table: an autoscale flag, axis locations
 * and scales for X, Y and Y2, and a reference date. PlotSettingsDBDao fills it from query rows and
 * binds its fields into insert and update statements. A SensorDB points to one instance through
 * its plotSettings key.
 */
package ch.hamilton.SensorModel;

/**
 * Entity mapped to table "PLOT_SETTINGS_DB".
 */
public class PlotSettingsDB {

    /**
     * Null until the row is inserted, when the DAO writes the SQLite row id back here;
     * SensorDB.setPlotSettingsDB unboxes this value, so the settings must be saved before being
     * linked.
     */
    private Long id;
    private boolean autoscale;
    private double graphRangeXLocation;
    private double graphRangeY2Location;
    private double graphRangeYLocation;
    private double graphScaleX;
    private double graphScaleY;
    private double graphScaleY2;
    /**
     * Stored as epoch milliseconds in a NOT NULL column, and the DAO calls getTime() on it when
     * saving, so it must be set before an insert or update.
     */
    private java.util.Date refDate;

    /**
     * Leaves every number at 0.0, autoscale false and refDate null.
     */
    public PlotSettingsDB() {
    }

    public PlotSettingsDB(Long id) {
        this.id = id;
    }

    public PlotSettingsDB(Long id, boolean autoscale, double graphRangeXLocation, double graphRangeY2Location, double graphRangeYLocation, double graphScaleX, double graphScaleY, double graphScaleY2, java.util.Date refDate) {
        this.id = id;
        this.autoscale = autoscale;
        this.graphRangeXLocation = graphRangeXLocation;
        this.graphRangeY2Location = graphRangeY2Location;
        this.graphRangeYLocation = graphRangeYLocation;
        this.graphScaleX = graphScaleX;
        this.graphScaleY = graphScaleY;
        this.graphScaleY2 = graphScaleY2;
        this.refDate = refDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getAutoscale() {
        return autoscale;
    }

    public void setAutoscale(boolean autoscale) {
        this.autoscale = autoscale;
    }

    public double getGraphRangeXLocation() {
        return graphRangeXLocation;
    }

    public void setGraphRangeXLocation(double graphRangeXLocation) {
        this.graphRangeXLocation = graphRangeXLocation;
    }

    public double getGraphRangeY2Location() {
        return graphRangeY2Location;
    }

    public void setGraphRangeY2Location(double graphRangeY2Location) {
        this.graphRangeY2Location = graphRangeY2Location;
    }

    public double getGraphRangeYLocation() {
        return graphRangeYLocation;
    }

    public void setGraphRangeYLocation(double graphRangeYLocation) {
        this.graphRangeYLocation = graphRangeYLocation;
    }

    public double getGraphScaleX() {
        return graphScaleX;
    }

    public void setGraphScaleX(double graphScaleX) {
        this.graphScaleX = graphScaleX;
    }

    public double getGraphScaleY() {
        return graphScaleY;
    }

    public void setGraphScaleY(double graphScaleY) {
        this.graphScaleY = graphScaleY;
    }

    public double getGraphScaleY2() {
        return graphScaleY2;
    }

    public void setGraphScaleY2(double graphScaleY2) {
        this.graphScaleY2 = graphScaleY2;
    }

    public java.util.Date getRefDate() {
        return refDate;
    }

    public void setRefDate(java.util.Date refDate) {
        this.refDate = refDate;
    }

}
