// Stand-in for AChartEngine's org.achartengine.model.XYSeries (chart library no registry here serves).
// Holds a titled list of points that belongs to one scale (Y axis).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void remove(int index) {
		points.remove(index);
	}

	public void clear() {
		points.clear();
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
