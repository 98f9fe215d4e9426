/*
 * Abstract activity that also receives DBHandler callbacks, adding no members.
 */
package ch.hamilton.arcair;

public abstract class AndroidPlotActivity extends AbstractActivity implements DBHandler.DBHandlerInterface {
}
