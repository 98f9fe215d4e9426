/*
 * Subclass of the AChartEngine multi-series renderer whose constructors and overridden
 * initial-range and Y-axis-minimum accessors all pass straight to the superclass, so it behaves
 * exactly like XYMultipleSeriesRenderer while giving the app its own renderer type.
 */
package ch.hamilton.arcair;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class LAXYMultipleSeriesRenderer extends XYMultipleSeriesRenderer {

	private static final long serialVersionUID = 1L;

	public LAXYMultipleSeriesRenderer() {
		super();
	}

	public LAXYMultipleSeriesRenderer(final int scaleNumber) {
		super(scaleNumber);
	}

	@Override
	public double[] getInitialRange() {
		return super.getInitialRange();
	}
	@Override
	public double[] getInitialRange(final int scale) {
		return super.getInitialRange(scale);
	}

	@Override
	public double getYAxisMin(final int scale) {
		return super.getYAxisMin(scale);
	}
	@Override
	public void setYAxisMin(final double min, final int scale) {
		super.setYAxisMin(min, scale);
	}
}
