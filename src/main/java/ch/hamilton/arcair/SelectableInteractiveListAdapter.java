/*
 * Extends the interactive list adapter so that one row position is drawn as selected, and so that
 * taps on item rows reach the observers and start the item's intent when it has one. The
 * constructor attaches the click listener to the observer activity's list view. setSelectedItem
 * stores a position and redraws, and getView colours each item row against that stored position.
 * Rows of other view types are disabled and are neither coloured nor clickable.
 */
package ch.hamilton.arcair;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ch.hamilton.SensorModel.SensorDB;

import java.util.List;

public class SelectableInteractiveListAdapter extends InteractiveListAdapter {

	private static final String TAG = "SelectableInteractiveListAdapter";
	/**
	 * Raw adapter position of the highlighted row; as an int field it starts at 0, so the first
	 * row is highlighted until setSelectedItem is called.
	 */
	private int selectedItemPosition;

	public SelectableInteractiveListAdapter(Context context, AbstractActivity abstractActivityObserver, SensorDB sensor, List<InteractiveListItem> listItems, InteractiveListItem listItemDefault) {
		// Defaults to a plain startActivity, so request code 0 is never used.
		this(context, abstractActivityObserver, sensor, listItems, listItemDefault, false, 0);
	}

	public SelectableInteractiveListAdapter(Context context, AbstractActivity abstractActivityObserver, SensorDB sensor, List<InteractiveListItem> listItems, InteractiveListItem listItemDefault, boolean startActivityForResult, int startActivityForResultRequestCode) {
		super(context, abstractActivityObserver, sensor, listItems, listItemDefault, startActivityForResult, startActivityForResultRequestCode);

		
		// Without a list view no click listener is attached, so rows never react to taps and only
		// an error is logged.
		if (abstractActivityObserver != null && abstractActivityObserver.listView != null) {
			abstractActivityObserver.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (getItemViewType(position) == listItemViewType) {
						Object listItemObject = getItem(position);
						// Exact class comparison, so instances of subclasses of
						// InteractiveListItem are ignored here.
						if (listItemObject != null && listItemObject.getClass() == InteractiveListItem.class) {
							InteractiveListItem listItem = (InteractiveListItem) listItemObject;
							// Observers get the index inside listItems rather than the adapter
							// position; the two can differ when rows of other types come first.
							notifyObserversOnItemClick(getPositionInsideListItems(listItem));
							if (listItem.intent != null) {
								// intent contains all information to start activity. Context is used for startActivity
								if (startActivityForResult) {
									// Launching through the activity sends the result back to that
									// activity with this request code.
									abstractActivityObserver.startActivityForResult(listItem.intent, startActivityForResultRequestCode);
								} else {
									view.getContext().startActivity(listItem.intent);
								}
							}
						}
					}
				}
			});
		} else {
			Log.e(TAG, "no listView declared: not able to setOnItemClickListener");
		}

	}

	/**
	 * Boxed on return, but never null because the field is a primitive.
	 */
	public Integer getSelectedItemPosition() {
		return selectedItemPosition;
	}

	public void setSelectedItem(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
		// Redraws the visible rows so the highlight moves to the new position.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		int type = getItemViewType(position);
		if (view != null && type == listItemViewType) {
			
			// Row views can be recycled, so both branches set the background to clear a highlight
			// left from an earlier position.
			if (position == selectedItemPosition) {
				view.setBackgroundResource(R.color.list_item_background_selected);
			} else {
				view.setBackgroundResource(R.color.list_item_background_unselected);
			}

		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		return type == listItemViewType;
	}

}
