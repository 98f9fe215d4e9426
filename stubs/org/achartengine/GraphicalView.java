// Stand-in for AChartEngine's org.achartengine.GraphicalView (chart library no registry here serves).
// Draws each series as a line through its points, in its renderer's colour and width, within the axis
// ranges of its scale, on the renderer's background. No axes, labels or legend.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = getWidth() - margins[3];
		float bottom = getHeight() - margins[2];
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			int scale = series.getScaleNumber();
			// Axis ranges are used exactly as the renderer holds them, whereas AChartEngine fills
			// an unset range from the series data; here an unset range makes both factors -0.0, so
			// every point lands on the bottom-left corner.
			double minX = renderer.getXAxisMin(scale);
			double minY = renderer.getYAxisMin(scale);
			double xFactor = (right - left) / (renderer.getXAxisMax(scale) - minX);
			double yFactor = (bottom - top) / (renderer.getYAxisMax(scale) - minY);
			Path path = new Path();
			for (int j = 0; j < series.getItemCount(); j++) {
				float x = (float) (left + (series.getX(j) - minX) * xFactor);
				float y = (float) (bottom - (series.getY(j) - minY) * yFactor);
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}
}
