/*
 * Shows a sensor's two stored value histories as a time chart: the hmg1 values on a left y axis
 * (scale 0) and the hmg6 values on a right y axis (scale 1), sharing one time axis. onResume
 * restores the saved autoscale flag and range from the plot settings, then builds the series,
 * renderer and chart view in a message posted to the main looper. Drags pan and pinches zoom by
 * changing the min/max fields and pushing them into the renderer. DBHandler observer callbacks
 * append or trim points and refresh titles and units. onPause writes the autoscale flag and the
 * renderer's current range back through dbHandler.
 */
package ch.hamilton.arcair;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.hamilton.SensorModel.HMG1PlotDataDB;
import ch.hamilton.SensorModel.HMG6PlotDataDB;
import ch.hamilton.SensorModel.PlotSettingsDB;
import ch.hamilton.SensorModel.SensorDB;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Observes dbHandler only between onResume and onPause. The visible range is held twice: in the
 * min/max fields, with x in seconds, and in the renderer, with x in milliseconds. Every range
 * change multiplies the x fields by 1000 and sets both renderer scales, so the two x axes stay
 * aligned.
 */
public class PlotActivity extends AbstractActivity implements DBHandler.DBHandlerInterface {
	private final static String TAG = "PlotActivity";
	/**
	 * Icon alpha on the 0..255 scale; 130 dims the autoscale icon while that action is disabled.
	 */
	private final static int menuItemDisabledAlpha = 130;
	private final static int menuItemEnabledAlpha = 255;
	private final static boolean continuousPlotSettingsUpdate = false;
	private GraphicalView chartView = null;
	/**
	 * Two-scale renderer. Index 0 styles hmg1 and the left axis, index 1 styles hmg6 and the right
	 * axis. It is null until the posted runnable in onResume has run createGraphicalView.
	 */
	LAXYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	private XYSeries hmg1PlotSeries;
	/**
	 * Toggled by the fullscreen menu item and reset to false in each onCreate.
	 */
	private boolean isFullscreen;
	// gestures
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	// holding the min. & max vaules of the plot in order to adjust the plot when
	// scaleing or scrolling
	private double maxX;
	/**
	 * The x pair holds seconds since the epoch (Date.getTime() / 1000.0). The Y pair and the Y2
	 * pair are in the units of the hmg1 and hmg6 values.
	 */
	private double minX;
	private double maxY;
	private double minY;
	private double maxY2;
	private double minY2;
	/**
	 * While true, updatePlotSpaces recomputes the range from the sensor's data. Any scroll or
	 * pinch clears it, and onPause stores it.
	 */
	private boolean autoscaleEnabled;
	// a progressdialog used while the sensors data is loaded
	private ProgressDialog loadingDialog;
	// action bar
	private MenuItem autoScaleMenuItem;
	// graph display specific info
	private XYSeries hmg6PlotSeries;
	/**
	 * Last title and units applied to the plot, kept so that changeSensorInformationInPlot only
	 * touches the chart when the sensor's value differs. Null means a default string resource is
	 * being shown.
	 */
	private String hmg1Title;
	private String hmg1Unit;
	private String hmg6Unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// listView is collapsed and restored by enableFullscreenMode.
		listView = (ListView) findViewById(R.id.plotListView);
		isFullscreen = false;
		// sensor info for the plot
		hmg1Title = null;
		hmg1Unit = null;
		hmg6Unit = null;
		// Only onScroll acts. The other callbacks return false and do nothing.
		gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Any drag switches to a manual range and re-enables the autoscale action,
						// so the user can return to the fitted view.
						setAutoscaleMenuItemEnabled(true);
						autoscaleEnabled = false;
						if (chartView != null) {
							boolean moveLeftYAxis;
							// A drag that starts in the left half pans the left (hmg1) axis,
							// otherwise the right (hmg6) axis. With an 800 px wide chart, a touch
							// at x = 300 moves the left axis.
							if (e1.getX() < chartView.getWidth() / 2) {
								moveLeftYAxis = true;
							} else {
								moveLeftYAxis = false;
							}
							// distanceY is negated so the curve follows the finger. Dragging up
							// gives a positive distanceY, which lowers the y range, so the data
							// moves up. Dragging left gives a positive distanceX, which moves the
							// window to later times.
							movePlotSpace(distanceX, -distanceY, moveLeftYAxis);
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
		scaleGestureDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						setAutoscaleMenuItemEnabled(true);
						autoscaleEnabled = false;
						if (chartView != null) {
							// The scale factor is above 1 when the fingers spread. zoom divides
							// the spans by it, so spreading narrows the range.
							zoom(detector.getScaleFactor());
						}
						return true;
					}
				});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_plot;
	}

	@Override
	protected void onResume() {
		super.onResume();
		dbHandler.addObserver(this);
		final SensorDB sensor = getSensor();
		PlotSettingsDB plotSettings = dbHandler
				.getPlotSettingsForSensor(sensor);
		// The saved range is stored as start plus span, so each max is rebuilt as min + scale.
		// Without settings the fields keep their current values, which are 0 on a fresh instance.
		if (plotSettings != null) {
			autoscaleEnabled = plotSettings.getAutoscale();
			minX = plotSettings.getGraphRangeXLocation();
			maxX = minX + plotSettings.getGraphScaleX();
			minY = plotSettings.getGraphRangeYLocation();
			maxY = minY + plotSettings.getGraphScaleY();
			minY2 = plotSettings.getGraphRangeY2Location();
			maxY2 = minY2 + plotSettings.getGraphScaleY2();
			Log.d(TAG, "Following times loaded:");
			Log.d(TAG, "minX: " + Double.toString(minX));
			Log.d(TAG, "maxX-minX: " + Double.toString(maxX - minX));
		}
		// A dialog is only created if none exists. Cancelling it closes the activity. It is
		// dismissed once the chart is attached, or in onPause.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.plot_loading_message));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							loadingDialog = null;
							finish();
						}
					});
			loadingDialog.show();
		}
		// With no sensor the activity finishes. The dialog shown just above is dismissed by
		// onPause.
		if (sensor == null) {
			Log.e(TAG, "sensor object is null - returning to last activitiy");
			finish();
		} else {
			// Copied into finals so that the posted Runnable can read them.
			final String sensorType = sensor.getType();
			final String sensorHMG1Unit = sensor.getHmg1Unit();
			final String sensorHMG6Unit = sensor.getHmg6Unit();
			final PlotActivity activity = this;
			// The data lists are fetched, and the series and renderer built from them, in a message
			// posted to the UI thread, where the plot data observers add to the series: no point
			// lands in a series that is being filled or replaced. The chart view is created and
			// attached there as well, because views may only be touched on the UI thread.
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// createGraphicalView asserts that both lists are non-null.
					createGraphicalView(sensorType, sensorHMG1Unit,
							sensorHMG6Unit, sensor.getHmg1PlotData(), sensor.getHmg6PlotData());
					// create the view for the graphical chart
					chartView = ChartFactory.getTimeChartView(activity,
							dataset, renderer,
							"H:mm:ss\nyyyy-M-d");
					// The label format "H:mm:ss\nyyyy-M-d" prints each time label on two lines.
					// Series x values are epoch milliseconds.
					chartView
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									gestureDetector
											.onTouchEvent(event);
									scaleGestureDetector
											.onTouchEvent(event);
									// Every event is fed to both detectors and then consumed.
									// Because onTouch returns true, the view's own onTouchEvent
									// does not run, so only the pan and zoom handling in this
									// class moves the chart.
									return true;
								}
							});
					// Applies either the autoscaled range or the restored one, now that both the
					// renderer and chartView exist.
					updatePlotSpaces();
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.plotGraphHostingLinearLayout);
					// Clearing first means a repeated onResume replaces the previous chart instead
					// of adding a second one.
					linearLayout.removeAllViews();
					linearLayout.addView(chartView);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves before unsubscribing, while the renderer still holds the range the user last saw.
		dbHandler.setAutoscale(getSensor(), autoscaleEnabled);
		writeCurrentPlotRangeToDB();
		dbHandler.removeObserver(this);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.plot_menu, menu);
		// get a reference to the menu items in order to customize them
		MenuItem opLevelItem = menu
				.findItem(R.id.plotOperatorLevelActionViewItem);
		// This item is the action that turns autoscale on, so it is enabled exactly when the
		// stored autoscale flag is off.
		autoScaleMenuItem = menu.findItem(R.id.plotZoomActionViewItem);
		PlotSettingsDB plotSettings = dbHandler
				.getPlotSettingsForSensor(getSensor());
		if (plotSettings != null) {
			setAutoscaleMenuItemEnabled(!plotSettings.getAutoscale());
		}
		if (opLevelItem != null) {
			View actionView = opLevelItem.getActionView();
			if (actionView != null) {
				// operatorLevelTextView is filled by updateActionView.
				operatorLevelTextView = (TextView) actionView
						.findViewById(R.id.operatorLevelActionViewOperatorLevelTextView);
				updateActionView();
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.plotFullscreenActionViewItem:
			isFullscreen = !isFullscreen;
			enableFullscreenMode(isFullscreen);
			break;
		case R.id.plotZoomActionViewItem:
			enableAutoscale();
			break;
		default:
			// Items not handled here go to the base activity, and its result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Disabling also dims the icon to alpha 130. Before the menu is created the item is null and
	 * nothing happens. A null icon skips the alpha change.
	 */
	private void setAutoscaleMenuItemEnabled(boolean enabled) {
		if (autoScaleMenuItem != null) {
			autoScaleMenuItem.setEnabled(enabled);
			Drawable icon = autoScaleMenuItem.getIcon();
			if (icon != null) {
				if (enabled) {
					icon.setAlpha(menuItemEnabledAlpha);
				} else {
					icon.setAlpha(menuItemDisabledAlpha);
				}
			}
		}
	}

	/**
	 * The action is disabled because autoscale is now active; the next drag or pinch enables it
	 * again.
	 */
	private void enableAutoscale() {
		setAutoscaleMenuItemEnabled(false);
		autoscaleEnabled = true;
		updatePlotSpaces();
	}

	/**
	 * With autoscale on, the range is recomputed from the data. Otherwise the stored fields are
	 * pushed to the renderer, with seconds converted to milliseconds for both x axes.
	 */
	private void updatePlotSpaces() {
		if (autoscaleEnabled) {
			updatePlotSettings();
		} else if (renderer != null) {
			renderer.setXAxisMin(minX * 1000, 0);
			renderer.setXAxisMax(maxX * 1000, 0);
			renderer.setXAxisMin(minX * 1000, 1);
			renderer.setXAxisMax(maxX * 1000, 1);
			renderer.setYAxisMin(minY, 0);
			renderer.setYAxisMax(maxY, 0);
			renderer.setYAxisMin(minY2, 1);
			renderer.setYAxisMax(maxY2, 1);
			chartView.repaint();
		}
	}

	
	/**
	 * Fits the range to the sensor's stored lists, not to the chart series. It does nothing unless
	 * the sensor, renderer and chartView exist and autoscale is on. Each y range runs from the
	 * floor of the smallest value to the ceiling of the largest. For example, values 3.2..7.8 give
	 * minY 3, maximum 8 and span 5. The x range runs from the earlier of the two first dates to
	 * the later of the two last dates.
	 */
	private void updatePlotSettings() {
		SensorDB sensor = getSensor();
		if (sensor != null && renderer != null && chartView != null
				&& autoscaleEnabled) {
			// reset all plot setting values to the sensors data range values
			double newGraphScaleX = 0;
			double newGraphScaleY = 0;
			double newGraphScaleY2 = 0;
			double maxHMG1 = Double.MIN_VALUE;
			double maxHMG6 = Double.MIN_VALUE;
			Date firstHMG1Date = null;
			Date lastHMG1Date = null;
			Date firstHMG6Date = null;
			Date lastHMG6Date = null;
			List<HMG1PlotDataDB> hmg1PlotData = sensor.getHmg1PlotData();
			List<HMG6PlotDataDB> hmg6PlotData = sensor.getHmg6PlotData();
			int hmg1Count = 0;
			int hmg6Count = 0;
			if (hmg1PlotData != null) {
				hmg1Count = hmg1PlotData.size();
			}
			if (hmg6PlotData != null) {
				hmg6Count = hmg6PlotData.size();
			}
			if (hmg1Count >= 1) {
				// Float.compare orders the entries by value. Collections.min and Collections.max
				// throw on an empty list, which the count check above rules out.
				HMG1PlotDataDB minValueDataDB = Collections.min(hmg1PlotData,
						new Comparator<HMG1PlotDataDB>() {
							@Override
							public int compare(HMG1PlotDataDB data1,
									HMG1PlotDataDB data2) {
								return Float.compare(data1.getValue(),
										data2.getValue());
							}
						});
				HMG1PlotDataDB maxValueDataDB = Collections.max(hmg1PlotData,
						new Comparator<HMG1PlotDataDB>() {
							@Override
							public int compare(HMG1PlotDataDB data1,
									HMG1PlotDataDB data2) {
								return Float.compare(data1.getValue(),
										data2.getValue());
							}
						});
				if (minValueDataDB != null) {
					minY = Math.floor(minValueDataDB.getValue());
				}
				if (maxValueDataDB != null) {
					maxHMG1 = Math.ceil(maxValueDataDB.getValue());
				}
				// First and last are taken by position, so the time span assumes each list is in
				// date order.
				HMG1PlotDataDB firstDataDB = hmg1PlotData.get(0);
				if (firstDataDB != null) {
					firstHMG1Date = firstDataDB.getDate();
				}
				HMG1PlotDataDB lastDataDB = hmg1PlotData.get(hmg1Count - 1);
				if (lastDataDB != null) {
					lastHMG1Date = lastDataDB.getDate();
				}
				// For example, with minY 3 and maxHMG1 8 the span is 5.
				newGraphScaleY = maxHMG1 - minY;
			}
			if (hmg6Count >= 1) {
				HMG6PlotDataDB minValueDataDB = Collections.min(hmg6PlotData,
						new Comparator<HMG6PlotDataDB>() {
							@Override
							public int compare(HMG6PlotDataDB data1,
									HMG6PlotDataDB data2) {
								return Float.compare(data1.getValue(),
										data2.getValue());
							}
						});
				HMG6PlotDataDB maxValueDataDB = Collections.max(hmg6PlotData,
						new Comparator<HMG6PlotDataDB>() {
							@Override
							public int compare(HMG6PlotDataDB data1,
									HMG6PlotDataDB data2) {
								return Float.compare(data1.getValue(),
										data2.getValue());
							}
						});
				if (minValueDataDB != null) {
					minY2 = Math.floor(minValueDataDB.getValue());
				}
				if (maxValueDataDB != null) {
					maxHMG6 = Math.ceil(maxValueDataDB.getValue());
				}
				HMG6PlotDataDB firstDataDB = hmg6PlotData.get(0);
				if (firstDataDB != null) {
					firstHMG6Date = firstDataDB.getDate();
				}
				HMG6PlotDataDB lastDataDB = hmg6PlotData.get(hmg6Count - 1);
				if (lastDataDB != null) {
					lastHMG6Date = lastDataDB.getDate();
				}
				newGraphScaleY2 = maxHMG6 - minY2;
			}
			Date firstDate = null;
			Date lastDate = null;
			if (firstHMG1Date != null && firstHMG6Date != null) {
				// compareTo is negative, zero or positive, so "< 1" keeps the hmg1 date when it is
				// earlier or equal.
				if (firstHMG1Date.compareTo(firstHMG6Date) < 1) {
					firstDate = firstHMG1Date;
				} else {
					firstDate = firstHMG6Date;
				}
			} else if (firstHMG1Date != null) {
				firstDate = firstHMG1Date;
			} else if (firstHMG6Date != null) {
				firstDate = firstHMG6Date;
			}
			if (lastHMG1Date != null && lastHMG6Date != null) {
				// "> -1" keeps the hmg1 date when it is later or equal, so the range ends at the
				// latest last point.
				if (lastHMG1Date.compareTo(lastHMG6Date) > -1) {
					lastDate = lastHMG1Date;
				} else {
					lastDate = lastHMG6Date;
				}
			} else if (lastHMG1Date != null) {
				lastDate = lastHMG1Date;
			} else if (lastHMG6Date != null) {
				lastDate = lastHMG6Date;
			}
			// Without any dates minX keeps its previous value and the x span stays 0. The clamp
			// below then raises that span to 1.
			if (firstDate != null) {
				long millisec = firstDate.getTime();
				minX = millisec / 1000.0;
			}
			if (lastDate != null) {
				long millicsec = lastDate.getTime();
				newGraphScaleX = (millicsec / 1000.0) - minX;
			}
			// make sure that the values do not become zero if there is only one
			// data point in the plot / set axis shown a minimum interval
			// of 1
			if (newGraphScaleX < 1) {
				newGraphScaleX = 1;
			}
			if (newGraphScaleY < 1) {
				newGraphScaleY = 1;
			}
			if (newGraphScaleY2 < 1) {
				newGraphScaleY2 = 1;
			}
			maxX = minX + newGraphScaleX;
			maxY = minY + newGraphScaleY;
			maxY2 = minY2 + newGraphScaleY2;
			// make sure that the plot adjusts to the change
			renderer.setXAxisMin(minX * 1000, 0);
			renderer.setXAxisMax(maxX * 1000, 0);
			renderer.setXAxisMin(minX * 1000, 1);
			renderer.setXAxisMax(maxX * 1000, 1);
			renderer.setYAxisMin(minY, 0);
			renderer.setYAxisMax(maxY, 0);
			renderer.setYAxisMin(minY2, 1);
			renderer.setYAxisMax(maxY2, 1);
			chartView.repaint();
		}
	}

	/**
	 * Converts a pixel distance into axis units using pixels per unit = view size / span. For a
	 * 600 px wide view showing 300 s, that is 2 px/s, so a 40 px drag shifts x by 20 s. The x axis
	 * always moves; only the chosen y axis moves with it.
	 */
	private void movePlotSpace(float xMove, float yMove, boolean moveLeftYAxis) {
		if (chartView != null && renderer != null) {
			double width = chartView.getWidth() / (maxX - minX);
			double xChange = xMove / width;
			minX += xChange;
			maxX += xChange;
			renderer.setXAxisMin(minX * 1000, 0);
			renderer.setXAxisMax(maxX * 1000, 0);
			renderer.setXAxisMin(minX * 1000, 1);
			renderer.setXAxisMax(maxX * 1000, 1);
			if (moveLeftYAxis) {
				// The same conversion vertically. A 400 px tall view showing a span of 10 gives 40
				// px per unit, so a 20 px drag shifts the range by 0.5.
				double height = chartView.getHeight() / (maxY - minY);
				minY += yMove / height;
				maxY += yMove / height;
				renderer.setYAxisMin(minY, 0);
				renderer.setYAxisMax(maxY, 0);
			} else {
				double height = chartView.getHeight() / (maxY2 - minY2);
				minY2 += yMove / height;
				maxY2 += yMove / height;
				renderer.setYAxisMin(minY2, 1);
				renderer.setYAxisMax(maxY2, 1);
			}
			chartView.repaint();
		}
	}

	/**
	 * Zooms about the centre of each range: the midpoints stay fixed and every span is divided by
	 * the factor. For example, 0..100 with factor 2 gives span 50 around 50, so 25..75. All three
	 * ranges scale together.
	 */
	private void zoom(float factor) {
		if (renderer != null && chartView != null) {
			double scaleX = maxX - minX;
			double scaleY = maxY - minY;
			double scaleY2 = maxY2 - minY2;
			double xMedian = minX + scaleX / 2;
			double yMedian = minY + scaleY / 2;
			double y2Median = minY2 + scaleY2 / 2;
			scaleX = scaleX / factor;
			scaleY = scaleY / factor;
			scaleY2 = scaleY2 / factor;
			minX = xMedian - scaleX / 2;
			minY = yMedian - scaleY / 2;
			minY2 = y2Median - scaleY2 / 2;
			maxX = minX + scaleX;
			maxY = minY + scaleY;
			maxY2 = minY2 + scaleY2;
			renderer.setXAxisMin(minX * 1000, 0);
			renderer.setXAxisMax(maxX * 1000, 0);
			renderer.setXAxisMin(minX * 1000, 1);
			renderer.setXAxisMax(maxX * 1000, 1);
			renderer.setYAxisMin(minY, 0);
			renderer.setYAxisMax(maxY, 0);
			renderer.setYAxisMin(minY2, 1);
			renderer.setYAxisMax(maxY2, 1);
			chartView.repaint();
		}
	}

    private void createGraphicalView(String sensorType, String sensorHMG1Unit,
                                     String sensorHMG6Unit, List<HMG1PlotDataDB> hmg1List,
                                     List<HMG6PlotDataDB> hmg6List) {
        // Both lists must be non-null. Each point must also have a date, since its time is read
        // below.
        Assert.assertNotNull(hmg1List);
        Assert.assertNotNull(hmg6List);
        // series of hmg1 values on the y0 axis
        // set tittle of plot according the the sensor title
        String hmg1PlotSeriesTitle = sensorType;
        // The raw type, possibly null, is stored before the default title is substituted. A later
        // non-null type from the database then replaces the default in
        // changeSensorInformationInPlot.
        hmg1Title = hmg1PlotSeriesTitle;
        if (hmg1PlotSeriesTitle == null) {
            hmg1PlotSeriesTitle = getString(R.string.plot_default_hmg1_title);
        }
        // The second XYSeries argument is the scale index, which ties each series to its y axis.
        hmg1PlotSeries = new XYSeries(hmg1PlotSeriesTitle, 0);
        hmg6PlotSeries = new XYSeries(
                getString(R.string.plot_temperature_legend), 1);
        for (int i = 0; i < hmg1List.size(); i++) {
            HMG1PlotDataDB plot = hmg1List.get(i);
            // Points are (epoch milliseconds, value), matching the millisecond axis limits set
            // elsewhere.
            hmg1PlotSeries.add(plot.getDate().getTime(), plot.getValue());
        }
        for (int i = 0; i < hmg6List.size(); i++) {
            HMG6PlotDataDB plot = hmg6List.get(i);
            hmg6PlotSeries.add(plot.getDate().getTime(), plot.getValue());
        }
        // Create a Dataset to hold the series
        dataset = new XYMultipleSeriesDataset();
        // Dataset order must match the order of the renderers added below: series 0 is drawn by
        // the first renderer.
        dataset.addSeries(0, hmg1PlotSeries);
        dataset.addSeries(1, hmg6PlotSeries);
        // Create XYSeriesRenderers to customize the series
        renderer = new LAXYMultipleSeriesRenderer(2);
        XYSeriesRenderer hmg1Renderer = new XYSeriesRenderer();
        hmg1Renderer.setColor(getResources()
                .getColor(R.color.plot_hmg1_line_color));
        hmg1Renderer.setLineWidth(getResources().getDimension(
                R.dimen.plot_hmg1_line_width));
        hmg1Renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.addSeriesRenderer(hmg1Renderer);
        XYSeriesRenderer hmg6Renderer = new XYSeriesRenderer();
        hmg6Renderer.setColor(getResources()
                .getColor(R.color.plot_hmg6_line_color));
        hmg6Renderer.setLineWidth(getResources().getDimension(
                R.dimen.plot_hmg6_line_width));
        hmg6Renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.addSeriesRenderer(hmg6Renderer);
        renderer.setMargins(new int[] {
                (int) getResources().getDimension(R.dimen.plot_margin_top),
                (int) getResources().getDimension(R.dimen.plot_margin_left),
                (int) getResources().getDimension(R.dimen.plot_margin_bottom),
                (int) getResources().getDimension(R.dimen.plot_margin_right) });
        renderer.setAxisTitleTextSize(getResources().getDimension(
                R.dimen.plot_axis_title_text_font_size));
        renderer.setChartTitleTextSize(getResources().getDimension(
                R.dimen.plot_chart_title_text_font_size));
        renderer.setLabelsTextSize(getResources().getDimension(
                R.dimen.plot_labels_text_font_size));
        renderer.setLegendTextSize(getResources().getDimension(
                R.dimen.plot_legend_text_font_size));
        renderer.setLabelsColor(getResources()
                .getColor(R.color.plot_labels_color));
        // The leading line breaks push the x title below the two-line time labels.
        renderer.setXTitle("\n\n\n\n\n"
                + getString(R.string.plot_x_axis_title));
        renderer.setXLabelsAngle(getResources().getInteger(
                R.integer.plot_x_labels_angle));
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setXLabelsColor(getResources().getColor(
                R.color.plot_x_labels_color));
        renderer.setXLabels(3);
        renderer.setPointSize(getResources().getDimension(
                R.dimen.plot_point_size));
        String y0Title = sensorHMG1Unit;
        // As with the title, the raw unit is kept so that a later non-null unit replaces the
        // default.
        hmg1Unit = y0Title;
        if (y0Title == null) {
            y0Title = getString(R.string.plot_default_hmg1_unit);
        }
        renderer.setYTitle(y0Title, 0);
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        renderer.setYLabelsColor(0, getResources()
                .getColor(R.color.plot_y0_labels_color));
        renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        String y1Title = sensorHMG6Unit;
        hmg6Unit = y1Title;
        if (y1Title == null) {
            y1Title = getString(R.string.plot_default_hmg6_unit);
        }
        renderer.setYTitle(y1Title, 1);
        renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        renderer.setYLabelsColor(1, getResources()
                .getColor(R.color.plot_y1_labels_color));
        renderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        // Both paddings are a third of the label font size. The vertical one is negative, which
        // shifts the labels up.
        renderer.setYLabelsVerticalPadding(-getResources().getDimension(
                R.dimen.plot_labels_text_font_size) / 3);
        renderer.setYLabelsPadding(getResources().getDimension(
                R.dimen.plot_labels_text_font_size) / 3);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(getResources().getColor(
                R.color.plot_background_color));
        renderer.setMarginsColor(getResources().getColor(
                R.color.plot_margin_background_color));
        renderer.setLegendHeight((int) getResources().getDimension(
                R.dimen.plot_legend_height));
        renderer.setFitLegend(true);
        renderer.setShowLegend(true);
    }

    /**
     * Fullscreen collapses the list to height 0, and leaving it restores WRAP_CONTENT.
     * setLayoutParams, which triggers a new layout, is only called when the height actually
     * changes.
     */
    private void enableFullscreenMode(boolean enable) {
		boolean changed = false;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (enable) {
			if (params.height != 0) {
				params.height = 0;
				changed = true;
			}
		} else {
			if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				changed = true;
			}
		}
		if (changed) {
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Reads the range back from the renderer, converting milliseconds to seconds. It stores the
	 * range as start plus span, the form onResume reads. If the renderer was never built, nothing
	 * is stored.
	 */
	private void writeCurrentPlotRangeToDB() {
		if (renderer != null) {
			double minTimeStamp = renderer.getXAxisMin(0) / 1000;
			double timeScale = (renderer.getXAxisMax(0) / 1000) - minTimeStamp;
			double minHMG1 = renderer.getYAxisMin(0);
			double hmg1Scale = renderer.getYAxisMax(0) - minHMG1;
			double minHMG6 = renderer.getYAxisMin(1);
			double hmg6Scale = renderer.getYAxisMax(1) - minHMG6;
			Log.d(TAG, "Storing following times:");
			Log.d(TAG, "minTime: " + Double.toString(minTimeStamp)
					+ "; minX: " + Double.toString(minX));
			Log.d(TAG,
					"timeScale: " + Double.toString(timeScale)
							+ "; maxX-minX: " + Double.toString(maxX - minX));
			dbHandler.setPlotRange(getSensor(), minTimeStamp, timeScale,
					minHMG1, hmg1Scale, minHMG6, hmg6Scale);
		}
	}

	/**
	 * Runs on the UI thread because it changes the series and renderer that the chart draws. Only
	 * non-null values that differ from the ones shown are applied, so a null type or unit in the
	 * database keeps the current label. The chart repaints only if something changed.
	 */
	private void changeSensorInformationInPlot() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SensorDB sensor = getSensor();
				if (sensor != null) {
					boolean plotChanged = false;
					if (hmg1PlotSeries != null) {
						if ((hmg1Title == null || !hmg1Title.equals(sensor
								.getType()))
								&& sensor.getType() != null) {
							hmg1Title = sensor.getType();
							hmg1PlotSeries.setTitle(hmg1Title);
							plotChanged = true;
						}
					}
					if (renderer != null) {
						if ((hmg1Unit == null || !hmg1Unit.equals(sensor
								.getHmg1Unit()))
								&& sensor.getHmg1Unit() != null) {
							hmg1Unit = sensor.getHmg1Unit();
							renderer.setYTitle(hmg1Unit, 0);
							plotChanged = true;
						}
						if ((hmg6Unit == null || !hmg6Unit.equals(sensor
								.getHmg6Unit()))
								&& sensor.getHmg6Unit() != null) {
							hmg6Unit = sensor.getHmg6Unit();
							renderer.setYTitle(hmg6Unit, 1);
							plotChanged = true;
						}
					}
					if (plotChanged) {
						if (chartView != null) {
							chartView.repaint();
						}
					}
				}
			}
		});
	}

	@Override
	public void dbHandlerSensorAdded(String sensorAddress) {
		// Only events for the sensor this activity shows are handled.
		if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
			changeSensorInformationInPlot();
		}
	}

	@Override
	public void dbHandlerSensorUpdated(String sensorAddress) {
		if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
			changeSensorInformationInPlot();
		}
	}

	@Override
	public void dbHandlerAllSensorsUpdated() {
		// No address is given, so the sensor is re-read in every case.
		changeSensorInformationInPlot();
	}

	@Override
	public void dbHandlerSensorDeleted(String sensorAddress) {
		// nothing to do
	}
	
	/**
	 * New points are appended on the UI thread, then the range is refitted. updatePlotSettings
	 * returns at once when autoscale is off.
	 */
	@Override
	public void dbHandlerHMG1PlotDataAdded(
			final String sensorAddress,
			final List<HMG1PlotDataDB> plotData) {
		if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
			// update the plot on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Until the posted runnable in onResume has built the series, incoming points
					// are not added here.
					if (hmg1PlotSeries != null) {
						for (int i = 0 ; i < plotData.size() ; i++) {
							HMG1PlotDataDB dataPoint = plotData.get(i);
							hmg1PlotSeries.add(dataPoint.getDate().getTime(), dataPoint.getValue());
						}
						Log.d(TAG, "HMG1PlotData added");
						if (chartView != null) {
							chartView.repaint();
						}
						updatePlotSettings();
					}
				}
			});
		}
	}
	
	@Override
	public void dbHandlerHMG1PlotDataRemovedFromBeginning(
			final String sensorAddress,
			final int count) {
		if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
			// update the plot on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hmg1PlotSeries != null) {
						// Trims from the oldest end. If count is at least the item count the
						// series is cleared; otherwise index 0 is removed count times. For
						// example, 10 points with count 3 leave 7.
						if (hmg1PlotSeries.getItemCount() <= count) {
							hmg1PlotSeries.clear();
						} else {
							for (int i = 0 ; i < count ; i++) {
								hmg1PlotSeries.remove(0);
							}
						}
						Log.d(TAG, "HMG1PlotData removed");
						if (chartView != null) {
							chartView.repaint();
						}
						updatePlotSettings();
					}
				}
			});
		}
	}

	@Override
	public void dbHandlerHMG6PlotDataAdded(
			final String sensorAddress,
			final List<HMG6PlotDataDB> plotData) {
		if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
			// update the plot on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hmg6PlotSeries != null) {
						// Here the repaint and the range refit run once per added point, inside
						// the loop.
						for (int i = 0 ; i < plotData.size() ; i++) {
							HMG6PlotDataDB dataPoint = plotData.get(i);
							hmg6PlotSeries.add(dataPoint.getDate().getTime(), dataPoint.getValue());
							Log.d(TAG, "HMG6PlotData added");
							if (chartView != null) {
								chartView.repaint();
							}
							updatePlotSettings();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void dbHandlerHMG6PlotDataRemovedFromBeginning(
			final String sensorAddress,
			final int count) {
		if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
			// update the plot on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hmg6PlotSeries != null) {
						// Same trimming as for hmg1. For example, 4 points with count 4 clear the
						// series.
						if (hmg6PlotSeries.getItemCount() <= count) {
							hmg6PlotSeries.clear();
						} else {
							for (int i = 0 ; i < count ; i++) {
								hmg6PlotSeries.remove(0);
							}
						}
						Log.d(TAG, "HMG6PlotData removed");
						if (chartView != null) {
							chartView.repaint();
						}
						updatePlotSettings();
					}
				}
			});
		}
	}
}
