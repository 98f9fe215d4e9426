// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (chart library no registry
// here serves). Holds the chart settings and, per scale (Y axis), the axis ranges; a range not yet set reads
// as min Double.MAX_VALUE and max -Double.MAX_VALUE.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private static final double[] UNSET = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE,
			-Double.MAX_VALUE };

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	// per scale: x min, x max, y min, y max; initialRange keeps the first value set for each
	private final double[][] range;
	private final double[][] initialRange;
	private final String[] yTitle;
	private final Paint.Align[] yAxisAlign;
	private final Paint.Align[] yLabelsAlign;
	private final int[] yLabelsColor;
	/**
	 * Margins start as four zeros in this stub, so the plot fills the whole view until setMargins
	 * is called, unlike AChartEngine, which starts with non-zero margins.
	 */
	private int[] margins = new int[4];
	/**
	 * The text sizes, titles, label settings, point size, paddings and legend settings from here
	 * on are only stored here and never read, since GraphicalView draws none of them, unlike
	 * AChartEngine, which draws axes, labels and legend with them.
	 */
	private float axisTitleTextSize;
	private float chartTitleTextSize;
	private float labelsTextSize;
	private float legendTextSize;
	private int labelsColor;
	private String xTitle;
	private float xLabelsAngle;
	private Paint.Align xLabelsAlign;
	private int xLabelsColor;
	private int xLabels;
	private float pointSize;
	private float yLabelsVerticalPadding;
	private float yLabelsPadding;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int marginsColor;
	private int legendHeight;
	private boolean fitLegend;
	private boolean showLegend;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scaleNumber) {
		range = new double[scaleNumber][];
		initialRange = new double[scaleNumber][];
		for (int i = 0; i < scaleNumber; i++) {
			range[i] = UNSET.clone();
			initialRange[i] = UNSET.clone();
		}
		yTitle = new String[scaleNumber];
		yAxisAlign = new Paint.Align[scaleNumber];
		yLabelsAlign = new Paint.Align[scaleNumber];
		yLabelsColor = new int[scaleNumber];
	}

	private void setRange(int scale, int index, double value) {
		if (range[scale][index] == UNSET[index]) {
			initialRange[scale][index] = value;
		}
		range[scale][index] = value;
	}

	public double[] getInitialRange() {
		return getInitialRange(0);
	}

	public double[] getInitialRange(int scale) {
		return Arrays.copyOf(initialRange[scale], 4);
	}

	public void setXAxisMin(double min, int scale) {
		setRange(scale, 0, min);
	}

	public double getXAxisMin(int scale) {
		return range[scale][0];
	}

	public void setXAxisMax(double max, int scale) {
		setRange(scale, 1, max);
	}

	public double getXAxisMax(int scale) {
		return range[scale][1];
	}

	public void setYAxisMin(double min, int scale) {
		setRange(scale, 2, min);
	}

	public double getYAxisMin(int scale) {
		return range[scale][2];
	}

	public void setYAxisMax(double max, int scale) {
		setRange(scale, 3, max);
	}

	public double getYAxisMax(int scale) {
		return range[scale][3];
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	/** top, left, bottom, right */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setXLabels(int labels) {
		xLabels = labels;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setYTitle(String title, int scale) {
		yTitle[scale] = title;
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public void setYLabelsVerticalPadding(float padding) {
		yLabelsVerticalPadding = padding;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}
}
