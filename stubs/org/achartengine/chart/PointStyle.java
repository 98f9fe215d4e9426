// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (chart library no registry here serves).
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
