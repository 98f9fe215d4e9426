/*
 * Shows an optional sensor header row, an optional separator row and a list of InteractiveListItem
 * rows in one ListView, using four row layouts. Rows always come in the order sensor, separator,
 * items. getItem and getItemViewType walk that order with a running offset, so row p maps to
 * listItems index p minus the rows above it. The constructor puts a click listener on the
 * activity's list. It turns a clicked row back into its listItems index, tells the observers, then
 * shows an operator-level toast or starts the item's Intent. replaceListItems and
 * setCP6CalibrationStatus swap state and call notifyDataSetChanged so the rows are redrawn.
 */
package ch.hamilton.arcair;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.hamilton.SensorModel.SensorDB;

import java.util.ArrayList;
import java.util.List;

public class InteractiveListAdapter extends BaseAdapter {

	private static final String TAG = "InteractiveListAdapter";

	/**
	 * These values must stay within 0 to getViewTypeCount()-1, because ListView uses them to sort
	 * views into its recycling pools.
	 */
	protected static final int sensorViewType = 0;
	protected static final int listItemViewType = 1;
	protected static final int listItemViewClickableType = 2;
	protected static final int separatorViewType = 3;

	private Context context;
	private SensorDB sensor;
	private List<InteractiveListItem> listItems;
	private InteractiveListItem separatorItem;

	/**
	 * Raw status bytes, read only through LAHelpers.byteArrayToCP6Active in getView to show or
	 * hide the production calibration views; null hides them.
	 */
	private byte[] cp6CalibrationStatus;

	// the observers
	private ArrayList<InteractiveListInterface> observers;

	/**
	 * With this constructor, clicked items open through startActivity, and the request code is not
	 * used.
	 */
	public InteractiveListAdapter(Context c,
								  AbstractActivity a,
								  SensorDB s,
								  List<InteractiveListItem> items,
								  InteractiveListItem separator) {
		this(c, a, s, items, separator, false, 0);
	}

	// NOTE: the sensor, items and separator are all optional and may be null
	public InteractiveListAdapter(Context c,
								  AbstractActivity a,
								  SensorDB s,
								  List<InteractiveListItem> items,
								  InteractiveListItem separator,
								  boolean setResult,
								  int requestCode) {
		// The context is only used to get a LayoutInflater in getView.
		context = c;
		sensor = s;
		listItems = items;
		separatorItem = separator;

		// set the OnItemClickListener for the listView
		// if the user clicks on the item, then they are redirected to the specified activity by the given InteractiveListItem's Intent
		if (a != null && a.listView != null) {
			// A ListView has one item click listener, so this replaces any listener set on the
			// list before.
			a.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only clickable item rows react; clicks on sensor, separator and plain rows
					// are ignored.
					if (getItemViewType(position) == listItemViewClickableType) {
						Object o = getItem(position);
						// The exact class check means subclasses of InteractiveListItem are not
						// handled here.
						if (o != null && o.getClass() == InteractiveListItem.class) {
							InteractiveListItem ili = (InteractiveListItem) o;

							// For example, with a sensor and a separator shown, row 3 becomes
							// index 1. indexOf compares with equals, so duplicate items resolve to
							// the first match.
							position = getPositionInsideListItems(ili); // convert to the position inside listItems (without sensor and separator rows)

							// notify observers about a click on the item
							notifyObserversOnItemClick(position);

							// show a Toast if the user level is insufficient to access this item
							OperatorLevel currentOpLev = a.getCurrentOperatorLevel();
							// A null required level means the item has no restriction, and the
							// Intent branch below is taken.
							OperatorLevel requiredOpLev = a.getRequiredOperatorLevelForPosition(position);
							// Observers have already been told about the click, whatever the
							// operator level. The level check runs before the Intent, so a user
							// with too low a level never leaves the screen.
							if (requiredOpLev != null && LAHelpers.operatorLevelIsLower(currentOpLev, requiredOpLev)) {
								a.showOperatorLevelRequiredToastForPosition(position);
							}

							// otherwise, if the InteractiveListItem has an Intent, we redirect the user to the desired activity
							else if (ili.intent != null) {
								// setResult and requestCode are the values passed to the
								// constructor.
								if (setResult) {
									a.startActivityForResult(ili.intent, requestCode);
								} else {
									a.startActivity(ili.intent);
								}
							}
						}
					}
				}
			});
		}
		else {
			// Without a listView, no row opens anything through this adapter.
			Log.e(TAG, "no listView declared: not able to setOnItemClickListener");
		}
	}

	/**
	 * The given list is stored by reference, and its positions become the indices that observers
	 * receive.
	 */
	public void replaceListItems(List<InteractiveListItem> newListItems) {
		listItems = newListItems;
		notifyDataSetChanged();
	}

	/**
	 * The array is stored by reference and redrawn straight away.
	 */
	public void setCP6CalibrationStatus(byte[] cp6CalibrationStatus) {
		this.cp6CalibrationStatus = cp6CalibrationStatus;
		notifyDataSetChanged();
	}

	public boolean hasSensor() {
		return (sensor != null);
	}

	/**
	 * A separator appears only between a sensor row and at least one item; without a sensor it is
	 * never shown.
	 */
	public boolean hasSeparator() {
		return (sensor != null && listItems != null && listItems.size() >= 1 && separatorItem != null);
	}

	/**
	 * Returns -1 when the item is not in listItems.
	 */
	protected int getPositionInsideListItems(InteractiveListItem listItem) {
		return listItems.indexOf(listItem);
	}

	/**
	 * Returns null for a missing list or an index out of range instead of throwing.
	 */
	public InteractiveListItem getListItemAtListItemPosition(int position) {
		InteractiveListItem listItem = null;

		if (listItems != null) {
			if (position >= 0 && position < listItems.size()) {
				listItem = listItems.get(position);
			}
		}

		return listItem;
	}

	@Override
	public int getCount() {
		// For example, a sensor, a separator and 5 items give 7 rows; a sensor with an empty list
		// gives 1, since the separator needs an item.
		int count = 0;
		if (hasSensor()) {
			count++;
		}
		if (hasSeparator()) {
			count++;
		}
		if (listItems != null) {
			count += listItems.size();
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of view type constants above.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// The ordering here must match getItemViewType, or rows would get data and layouts that do
		// not belong together.
		int offset = 0;
		if (sensor != null) {
			if (position == 0) {
				return sensor;
			}
			offset++;
		}
		if (hasSeparator()) {
			// The separator needs a sensor, so offset is 1 here and the separator is always row 1.
			if (position-offset == 0) {
				return separatorItem;
			}
			offset++;
		}
		if (listItems != null) {
			// For example, with a sensor, a separator and 3 items, rows 2 to 4 map to indices 0 to
			// 2.
			if (position >= offset && position < listItems.size()+offset) {
				return listItems.get(position-offset);
			}
		}
		// Rows out of range return null, and getView then returns null for them.
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		if (sensor != null) {
			if (position == 0) {
				return sensorViewType;
			}
			offset++;
		}
		if (hasSeparator()) {
			if (position-offset == 0) {
				return separatorViewType;
			}
			offset++;
		}
		if (listItems != null) {
			if (position >= offset && position < listItems.size()+offset) {
				InteractiveListItem item = listItems.get(position-offset);
				// A null item falls through to the default type below.
				if (item != null) {
					if (item.clickable) {
						return listItemViewClickableType;
					} else {
						return listItemViewType;
					}
				}
			}
		}
		// Rows out of range and null items still get a valid type.
		return listItemViewType; // we return any listItemViewType here as there may be a chance that none of these listItemViewTypes are available
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it does not follow an item across replaceListItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		// ListView only hands back a convertView of the same view type, so the cast of its tag to
		// this type's holder below matches.
		int type = getItemViewType(position);
		Object o = getItem(position);

		// The sensor row is drawn only when the object is exactly a SensorDB.
		if (type == sensorViewType && o != null && o.getClass() == SensorDB.class) {
			SensorDB aSensor = (SensorDB)o;

			// initialize sensorItemView and viewHolder
			View sensorItemView = convertView;
			SensorListAdapter.SensorItemViewHolder viewHolder;
			// The layout is inflated and its views are looked up only once per new view; after
			// that, the holder stored in the tag serves them.
			if (sensorItemView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				sensorItemView = inflater.inflate(R.layout.sensor_list_item, parentView, false);

				viewHolder = new SensorListAdapter.SensorItemViewHolder();
				viewHolder.sensorProgressBar = (ProgressBar)sensorItemView.findViewById(R.id.sensorListItemProgressBar);
				viewHolder.sensorStatusImageView = (ImageView)sensorItemView.findViewById(R.id.sensorListItemStatusImageView);
				viewHolder.sensorTypeTextView = (TextView)sensorItemView.findViewById(R.id.sensorListItemTypeTextView);
				viewHolder.hmg1ValueTextView = (TextView)sensorItemView.findViewById(R.id.sensorListItemHMG1ValueTextView);
				viewHolder.hmg1UnitTextView = (TextView)sensorItemView.findViewById(R.id.sensorListItemHMG1UnitTextView);
				viewHolder.sensorMeasuringPointIDTextView = (TextView)sensorItemView.findViewById(R.id.sensorListItemMeasuringPointIDTextView);
				viewHolder.hmg6ValueUnitTextView = (TextView)sensorItemView.findViewById(R.id.sensorListItemHMG6ValueUnitTextView);
				viewHolder.prodCalImageView = (ImageView)sensorItemView.findViewById(R.id.sensorListItemProdCalImageView);
				viewHolder.prodCalTextView = (TextView)sensorItemView.findViewById(R.id.sensorListItemProdCalTextView);

				// put viewHolder object into tag
				sensorItemView.setTag(viewHolder);
			}
			else {
				// there is a sensorListItemView which may be reused: don't instantiate new layout elements but reuse the old ones (i.e. the viewHolder)
				viewHolder = (SensorListAdapter.SensorItemViewHolder)sensorItemView.getTag();
			}

			// fill the cell view with data from the sensor object
			// set progress bar on status image if there is an active BLE process for the whole app
			if (aSensor.getStatus() == null || !aSensor.getStatus().equals("red")) {
				// Only "red" gets the red point. "yellow" gets the yellow one, and any other
				// status, including null, gets the green one. The progress bar is hidden in both
				// of these cases.
				if (aSensor.getStatus() == null || !aSensor.getStatus().equals("yellow")) {
					viewHolder.sensorStatusImageView.setImageResource(R.drawable.green_point70x70);
				} else {
					viewHolder.sensorStatusImageView.setImageResource(R.drawable.yellow_point70x70);
				}
				viewHolder.sensorProgressBar.setVisibility(View.INVISIBLE);
			}
			else {
				// On a red status, the spinner is shown only while BLEHandler reports a running
				// BLE process.
				viewHolder.sensorStatusImageView.setImageResource(R.drawable.red_point70x70);
				BLEHandler bleHandler = BLEHandler.getInstance();
				if (bleHandler.bleIsRunning()) {
					viewHolder.sensorProgressBar.setVisibility(View.VISIBLE);
				} else {
					viewHolder.sensorProgressBar.setVisibility(View.INVISIBLE);
				}
			}

			// This reads the adapter's sensor field, which is the same object that getItem
			// returned for row 0.
			viewHolder.sensorTypeTextView.setText(sensor.getType());

			if (aSensor.getHmg1Value() != null) {
				// Two decimals in the default locale, so 7.0 becomes "7.00"; the decimal separator
				// can differ by locale.
				viewHolder.hmg1ValueTextView.setText(String.format("%.2f", aSensor.getHmg1Value()));
			} else {
				viewHolder.hmg1ValueTextView.setText("");
			}
			viewHolder.hmg1UnitTextView.setText(aSensor.getHmg1Unit());

			viewHolder.sensorMeasuringPointIDTextView.setText(aSensor.getName());

			if (aSensor.getHmg6Value() != null) {
				// The value and unit are joined with a space; without a value, only the unit is
				// shown.
				viewHolder.hmg6ValueUnitTextView.setText(String.format("%.2f", aSensor.getHmg6Value()) + " " + aSensor.getHmg6Unit());
			} else {
				viewHolder.hmg6ValueUnitTextView.setText(aSensor.getHmg6Unit());
			}

			// Both branches set visibility explicitly, because a recycled view may still show the
			// state of an earlier row.
			Boolean pcActive = false;
			if (cp6CalibrationStatus != null && LAHelpers.byteArrayToCP6Active(cp6CalibrationStatus)) {
				pcActive = true;
			}
			if (pcActive) {
				viewHolder.prodCalImageView.setVisibility(View.VISIBLE);
				viewHolder.prodCalTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.prodCalImageView.setVisibility(View.INVISIBLE);
				viewHolder.prodCalTextView.setVisibility(View.INVISIBLE);
			}

			return sensorItemView;
		}
		else if (o != null && o.getClass() == InteractiveListItem.class) {
			InteractiveListItem ili = (InteractiveListItem)o;

			// Separator and item rows share TitleSubtitleItemViewHolder but use different layouts.
			if (type == separatorViewType) {
				View separatorItemView = convertView;
				ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder viewHolder;
				if (separatorItemView == null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					separatorItemView = inflater.inflate(R.layout.list_item_separator, parentView, false);

					viewHolder = new ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder();
					viewHolder.titleTextView = (TextView)separatorItemView.findViewById(R.id.listItemSeparatorTitleTextView);
					viewHolder.subtitleTextView = (TextView)separatorItemView.findViewById(R.id.listItemSeparatorSubtitleTextView);
					// The parent width is read only when the view is inflated, so the subtitle is
					// capped at half of it then; for example, 800 px gives 400 px. Recycled views
					// keep that cap.
					if (viewHolder.subtitleTextView != null && parentView != null) {
						viewHolder.subtitleTextView.setMaxWidth((int) (0.50 * parentView.getWidth()));
					}

					// put viewHolder object into tag
					separatorItemView.setTag(viewHolder);
				}
				else {
					// there is a separatorItemView which may be reused: don't instantiate new layout elements but reuse the old ones (i.e. the viewHolder)
					viewHolder = (ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder)separatorItemView.getTag();
				}

				// fill the cell view with data from the menuItem
				if (viewHolder.titleTextView != null) {
					// The null checks allow layouts that lack a title or subtitle view.
					viewHolder.titleTextView.setText(ili.title);
				}
				if (viewHolder.subtitleTextView != null) {
					viewHolder.subtitleTextView.setText(ili.subtitle);
				}

				return separatorItemView;
			}
			else if (type == listItemViewType) {
				View titleSubtitleListItemView = convertView;
				ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder viewHolder;
				if (titleSubtitleListItemView == null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					titleSubtitleListItemView = inflater.inflate(R.layout.title_subtitle_list_item, parentView, false);

					viewHolder = new ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder();
					viewHolder.titleTextView = (TextView)titleSubtitleListItemView.findViewById(R.id.listItemTitleTextView);
					viewHolder.subtitleTextView = (TextView)titleSubtitleListItemView.findViewById(R.id.listItemSubtitleTextView);
					if (viewHolder.subtitleTextView != null && parentView != null) {
						viewHolder.subtitleTextView.setMaxWidth((int) (0.50 * parentView.getWidth()));
					}

					// put viewHolder object into tag
					titleSubtitleListItemView.setTag(viewHolder);
				}
				else {
					// there is a titleSubtitleListItemView which may be reused: don't instantiate new layout elements but reuse the old ones (i.e. the viewHolder)
					viewHolder = (ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder)titleSubtitleListItemView.getTag();
				}

				// fill the cell view with data from the menuItem
				if (viewHolder.titleTextView != null) {
					viewHolder.titleTextView.setText(ili.title);
				}
				if (viewHolder.subtitleTextView != null) {
					viewHolder.subtitleTextView.setText(ili.subtitle);
				}

				return titleSubtitleListItemView;
			}
			else if (type == listItemViewClickableType) {
				View titleSubtitleListItemDisclosureIndicatorView = convertView;
				ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder viewHolder;
				if (titleSubtitleListItemDisclosureIndicatorView == null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					titleSubtitleListItemDisclosureIndicatorView = inflater.inflate(R.layout.title_subtitle_list_item_disclosure_indicator, parentView, false);

					viewHolder = new ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder();
					viewHolder.titleTextView = (TextView)titleSubtitleListItemDisclosureIndicatorView.findViewById(R.id.listItemTitleTextView);
					viewHolder.subtitleTextView = (TextView)titleSubtitleListItemDisclosureIndicatorView.findViewById(R.id.listItemSubtitleTextView);
					if (viewHolder.subtitleTextView != null && parentView != null) {
						viewHolder.subtitleTextView.setMaxWidth((int) (0.50 * parentView.getWidth()));
					}

					// put viewHolder object into tag
					titleSubtitleListItemDisclosureIndicatorView.setTag(viewHolder);
				}
				else {
					// there is a titleSubtitleListItemDisclosureIndicatorView which may be reused: don't instantiate new layout elements but reuse the old ones (i.e. the viewHolder)
					viewHolder = (ExpandableListSelectorAdapter.TitleSubtitleItemViewHolder)titleSubtitleListItemDisclosureIndicatorView.getTag();
				}

				// fill the cell view with data from the menuItem
				if (viewHolder.titleTextView != null) {
					viewHolder.titleTextView.setText(ili.title);
				}
				if (viewHolder.subtitleTextView != null) {
					viewHolder.subtitleTextView.setText(ili.subtitle);
				}

				return titleSubtitleListItemDisclosureIndicatorView;
			}
		}
		// Reached for null objects and for types that match no branch.
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// A clickable item without an Intent counts as disabled, so ListView delivers no click for
		// it and observers are not told.
		if (getItemViewType(position) == listItemViewClickableType) {
			Object o = getItem(position);
			if (o != null && o.getClass() == InteractiveListItem.class) {
				InteractiveListItem ili = (InteractiveListItem)o;
				if (ili.intent != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The list is created on first use; null and duplicate observers are ignored.
	 */
	public void addObserver(InteractiveListInterface observer) {
		if (observers == null) {
			observers = new ArrayList<>();
		}
		if (observer != null) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	public void removeObserver(InteractiveListInterface observer) {
		if (observers != null) {
			if (observers.contains(observer)) {
				observers.remove(observer);
			}
		}
	}

	/**
	 * The position is a listItems index, not a ListView row, and is -1 if the item was not found.
	 */
	protected void notifyObserversOnItemClick(int position) {
		if (observers != null) {
			for (InteractiveListInterface observer : observers) {
				observer.interactiveListOnItemClick(position);
			}
		}
	}
}
