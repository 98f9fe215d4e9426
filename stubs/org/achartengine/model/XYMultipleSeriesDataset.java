// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (chart library no registry here
// serves). Holds the series of a chart in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(int index, XYSeries series) {
		this.series.add(index, series);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
