/*
 * Backs a sensor list view with a filtered copy of a sensor list: getCount, getItem and getView
 * all read filteredSensorList, while originalSensorList is the source that filtering and refreshes
 * copy from. A Filter rebuilds the filtered list on a worker thread using one of the string
 * constants (hide offline sensors, hide sensors whose name is not in the measuring point
 * whitelist, or both) and remembers that constant as the last filter. On publishing, it moves the
 * selected row index so it still points at the same sensor, or clears it and tells observers when
 * that sensor drops out. notifyDataSetChanged re-runs the last filter, so data refreshes keep the
 * active filtering.
 */
package ch.hamilton.arcair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.hamilton.SensorModel.SensorDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import junit.framework.Assert;

public class SensorListAdapter extends ArrayAdapter<SensorDB> implements Filterable {
	private static final String TAG = "SensorListAdapter";
	
	// interface to notify observers
	public interface SensorListAdapterInterface {
		// called before the selected sensor is removed from the list
		void sensorListAdapterSelectedSensorWillDisappear(SensorDB selectedSensor, int oldSelectedItemPositionInOldSensorList);
		
		// called after the filter has been applied
		void sensorListAdapterFilterApplied(CharSequence filter);
	}
	
	/**
	 * Created lazily by addObserver and stays null until the first observer is added, which is why
	 * the remove and notify methods check for null first.
	 */
	private LinkedList<SensorListAdapterInterface> observers;
	
	public void addObserver(SensorListAdapterInterface observer) {
		if (observers == null) {
			observers = new LinkedList<SensorListAdapterInterface>();
		}
		
		// Null and already registered observers are ignored, so each observer is called at most
		// once per event.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}
	
	public void removeObserver(SensorListAdapterInterface observer) {
		if (observers != null) {
			if (observers.contains(observer)) {
				observers.remove(observer);
			}
		}
	}
	
	private void notifyObserversFilterApplied(CharSequence filter) {
		if (observers != null) {
			// Observers are called in registration order; a callback must not add or remove
			// observers, since the for-each iterator over the LinkedList would throw
			// ConcurrentModificationException.
			for (SensorListAdapterInterface anObserver: observers) {
				anObserver.sensorListAdapterFilterApplied(filter);
			}
		}
	}

	private void notifyObserversSelectedSensorWillDisappear(SensorDB selectedSensor, int oldSelectedItemPositionInOldSensorList) {
		if (observers != null) {
			for (SensorListAdapterInterface anObserver: observers) {
				anObserver.sensorListAdapterSelectedSensorWillDisappear(selectedSensor, oldSelectedItemPositionInOldSensorList);
			}
		}
	}

	private final Context context;
	// lock that is used for the synchronization of mLastFilter
    private final Object mFilterLock = new Object();
    
    // the last filter that should be applied always
    private CharSequence mLastFilter;
    
	/**
	 * Index into filteredSensorList, not originalSensorList; it starts at 0 and is set to -1 when
	 * the selected sensor is filtered out, which getSelectedSensor turns into null.
	 */
	private int selectedItemPosition;
	private List<SensorDB> originalSensorList;
	private List<SensorDB> filteredSensorList;
	/**
	 * Measuring point IDs matched against SensorDB.getName(); a null or empty array disables the
	 * whitelist part of filtering.
	 */
	private final String[] measuringPointIDWhiteList;
	
	/**
	 * performFiltering matches constraints by reference (==), so callers pass these constant
	 * objects to getFilter().filter(); any other value falls through to the unfiltered branch.
	 */
	public static final String ApplyHideUnassignedSensorFiltering = "applyHideUnassignedSensorFilter";
	public static final String ApplyHideOfflineSensorFiltering = "applyHideOfflineSensorFiltering";
	public static final String ApplyHideUnassignedSensorAndHideOfflineSensorFiltering = "applyHideUnassignedSensorAndHideOfflineSensorFiltering";
	
	/**
	 * Null as a constraint gives the unfiltered list and, once stored as the last filter, makes
	 * notifyDataSetChanged copy the original list instead of re-filtering.
	 */
	public static final String ApplyNoFiltering = null;
	
	public SensorListAdapter(Context context, List<SensorDB> sensorList, String[] measuringPointIDWhiteList) {
		// The super adapter gets the same list, but getCount, getItem and getView are overridden
		// to read filteredSensorList instead.
		super(context, R.layout.sensor_list_item, sensorList);
		this.context = context;
		
		this.originalSensorList = sensorList;
		this.filteredSensorList = new ArrayList<SensorDB>(originalSensorList);
		
		if (measuringPointIDWhiteList == null) {
			this.measuringPointIDWhiteList = null;
		} else {
			// Cloned so that later changes to the caller's array do not alter filtering.
			this.measuringPointIDWhiteList = measuringPointIDWhiteList.clone();
		}
		
		// instantiate the filter
		this.getFilter();
	}

	public void setSensorList(List<SensorDB> sensorList) {
		this.originalSensorList = sensorList;
		// Goes through the overridden notifyDataSetChanged, so the new list is re-filtered with
		// the last constraint or copied whole when none is set; the selected position is remapped
		// only on the filtered path.
		this.notifyDataSetChanged();
	}
	
	public Integer getSelectedItemPosition() {
		return selectedItemPosition;
	}
	
	public SensorDB getSelectedSensor() {
		SensorDB result = null;
		
		int position = this.getSelectedItemPosition();
		
		// Returns null for -1 (nothing selected) or for any position beyond the current filtered
		// list.
		if (filteredSensorList != null && position >= 0 && position < filteredSensorList.size()) {
			result = filteredSensorList.get(position);
		}
		
		return result;
	}
	
	public void setSelectedItem(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
		// Calls the super method directly so that changing the selection only redraws rows,
		// without re-running the filter.
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// the count is the size of the filtered list
		return (filteredSensorList == null) ? 0 : filteredSensorList.size();
	}

	@Override
	public SensorDB getItem(int position) {
		// the item is the row's sensor in the filtered list, as getCount and getView use it
		return filteredSensorList.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
        // 1. Create inflater 
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        // 2. Get rowView from inflater
        if(convertView == null) {
            // Only a fresh row is inflated and given a view holder; recycled rows already carry
            // their holder in the tag, which saves the findViewById lookups.
            convertView = inflater.inflate(R.layout.sensor_list_item, parent, false);
 
            SensorItemViewHolder viewHolder = new SensorItemViewHolder();
            
            viewHolder.sensorProgressBar = (ProgressBar) convertView.findViewById(R.id.sensorListItemProgressBar);
            viewHolder.sensorStatusImageView = (ImageView) convertView.findViewById(R.id.sensorListItemStatusImageView);
            viewHolder.sensorTypeTextView = (TextView) convertView.findViewById(R.id.sensorListItemTypeTextView);
            viewHolder.hmg1ValueTextView = (TextView) convertView.findViewById(R.id.sensorListItemHMG1ValueTextView);
            viewHolder.hmg1UnitTextView = (TextView) convertView.findViewById(R.id.sensorListItemHMG1UnitTextView);
            viewHolder.sensorMeasuringPointIDTextView = (TextView) convertView.findViewById(R.id.sensorListItemMeasuringPointIDTextView);
            viewHolder.hmg6ValueUnitTextView = (TextView) convertView.findViewById(R.id.sensorListItemHMG6ValueUnitTextView);
            
            convertView.setTag(viewHolder);
        }
 
        // 3. Get the sensor from filteredSensorList
        SensorDB sensor = filteredSensorList.get(position);
         
        // 4. Get the view holder from the rowView
        SensorItemViewHolder holder = (SensorItemViewHolder) convertView.getTag();
   
        // 5. Set the data on the views
        if (sensor.getStatus() != null && sensor.getStatus().equals("red")) {
        	// A "red" status shows the red point; every branch sets both the image and the
        	// progress bar visibility, because a recycled row may still show the state of the
        	// sensor it displayed before.
        	holder.sensorStatusImageView.setImageResource(R.drawable.red_point70x70);
        	
        	// show the progress bar for offline sensors while BLE is running
        	
        	BLEHandler bleHandler = BLEHandler.getInstance();
        	
        	// The spinner appears only on red rows and only while BLEHandler reports BLE as
        	// running at the moment the row is drawn.
        	if (bleHandler.bleIsRunning()) {
	        	holder.sensorProgressBar.setVisibility(View.VISIBLE);
        	} else {
        		holder.sensorProgressBar.setVisibility(View.INVISIBLE);
        	}
        } else if (sensor.getStatus() != null && sensor.getStatus().equals("yellow")){
        	holder.sensorStatusImageView.setImageResource(R.drawable.yellow_point70x70);
        	holder.sensorProgressBar.setVisibility(View.INVISIBLE);
        } else {
        	// Any status other than "red" or "yellow", including null, ends up here and shows
        	// green.
        	holder.sensorStatusImageView.setImageResource(R.drawable.green_point70x70);
        	holder.sensorProgressBar.setVisibility(View.INVISIBLE);
        }
        
        holder.sensorTypeTextView.setText(sensor.getType());
        
        if (sensor.getHmg1Value() != null){
        	// Two decimals in the default locale, e.g. 7.456 becomes "7.46"; a null value clears
        	// the text so a recycled row does not keep an old reading.
        	holder.hmg1ValueTextView.setText(String.format("%.2f",sensor.getHmg1Value()));
        } else {
        	holder.hmg1ValueTextView.setText("");
        }
                
        holder.hmg1UnitTextView.setText(sensor.getHmg1Unit());
        
        holder.sensorMeasuringPointIDTextView.setText(sensor.getName());
        
        if (sensor.getHmg6Value() != null) {
        	// Value and unit share one view, e.g. 12.5 with unit "%" gives "12.50 %"; without a
        	// value only the unit is shown.
        	holder.hmg6ValueUnitTextView.setText(String.format("%.2f",sensor.getHmg6Value()) + " " + sensor.getHmg6Unit());
        } else {
        	holder.hmg6ValueUnitTextView.setText(sensor.getHmg6Unit());
        }

        // if this sensor is selected, highlight it, otherwise use the unselected background
        if (convertView != null) {
	        // The background is set in both cases because a recycled row may carry the highlight
	        // of a previously selected position.
	        if (position == this.selectedItemPosition) {
	        	convertView.setBackgroundResource(R.color.list_item_background_selected);
	        } else {
	        	convertView.setBackgroundResource(R.color.list_item_background_unselected);
	        }
    	}
        
        return convertView;
 
    }
	
	@Override
	public void notifyDataSetChanged () {
		// make sure the currently applied filter is preserved if data sensor data changes
		
		boolean reapplyFilter;
		
	    // Only the read of mLastFilter happens under the lock; performFiltering writes it on the
	    // filter's worker thread.
	    synchronized (mFilterLock) {
	        if (mLastFilter != null) {
	        	reapplyFilter = true;
	        } else {
	        	reapplyFilter = false;
	        }
	    }
	    
	    if (reapplyFilter) {
			// Filtering runs asynchronously, so filteredSensorList and the views change later, in
			// publishResults, not before this method returns.
			this.getFilter().filter(mLastFilter);
        } else {
		    // With no filter, the whole original list is copied while holding that list's monitor,
		    // the same lock performFiltering takes while copying.
		    synchronized (originalSensorList) {
		    	// reset the filteredSensorList
		    	filteredSensorList = new ArrayList<SensorDB>(originalSensorList);
		    }
		    
			// Refreshes the views through the super method, which leaves the lists as they are.
			this.doNotifyDataSetChanged();
	    }
	}
	
	// this method can be called to notify the adapter views that the adapters 
	// underlying data set changed without any further adjustments to the 
	// list (including re-applying a filter)
	protected void doNotifyDataSetChanged() {
		// publishResults uses this rather than notifyDataSetChanged, which with a stored filter
		// would start another filtering pass and so repeat without end.
		super.notifyDataSetChanged();
	}

	private SensorListFilter filter;
	
	@Override
    public Filter getFilter() {
        // Created once and reused, so every filter request goes through the same Filter instance.
        if (filter == null) {
            filter = new SensorListFilter();
        }
        return filter;
    }

	private class SensorListFilter extends Filter {
	
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
	        synchronized (mFilterLock) {
	        	// The constraint is stored before filtering so that notifyDataSetChanged can later
	        	// re-run the same filter on new data.
	        	mLastFilter = constraint;
			}
			
	    	ArrayList<SensorDB> filteredObjects;
			
			// copy the complete originalSensorList in a synchronized manner
			synchronized (originalSensorList) {
	            // Works on a copy, so removing items never changes originalSensorList.
	            filteredObjects = new ArrayList<SensorDB>(originalSensorList);
	        }
			
			FilterResults result = new FilterResults();
			
	        // Hide-unassigned needs a non-empty whitelist; without one, this constant reaches the
	        // final branch and every sensor is kept.
	        if (constraint == ApplyHideUnassignedSensorFiltering && measuringPointIDWhiteList != null && measuringPointIDWhiteList.length >= 1) 
	        {
		        List<String> whiteList = Arrays.asList(measuringPointIDWhiteList);
		    	
				// iterate through all sensors and remove these ones that are not part of the white list
		        
		        ListIterator<SensorDB> it = filteredObjects.listIterator();
		        
				while (it.hasNext()) {
					SensorDB aSensor = it.next();
					String measuringPointID = aSensor.getName();

					// Sensors with a null name are dropped whatever the whitelist holds.
					if (measuringPointID == null || !whiteList.contains(measuringPointID)) {
						it.remove();
					}
				}
					        
		        result.values = filteredObjects;
		        result.count = filteredObjects.size();
	        } else if (constraint == ApplyHideOfflineSensorFiltering || (constraint == ApplyHideUnassignedSensorAndHideOfflineSensorFiltering 
	        		&& (measuringPointIDWhiteList == null || measuringPointIDWhiteList.length < 1)))
	        {
				// remove all the offline sensors
		        
		        ListIterator<SensorDB> it = filteredObjects.listIterator();
		        
				// This branch serves hide-offline and also the combined constant when no whitelist
				// is set, so in that case the combined filter only removes red sensors.
				while (it.hasNext()) {
					SensorDB aSensor = it.next();
					String status = aSensor.getStatus();
	
					if (status != null && status.equals("red")) {
						it.remove();
					}
				}
					        
		        result.values = filteredObjects;
		        result.count = filteredObjects.size();
	        } else if (constraint == ApplyHideUnassignedSensorAndHideOfflineSensorFiltering && 
	        		measuringPointIDWhiteList != null && measuringPointIDWhiteList.length >= 1) 
	        {
				List<String> whiteList = Arrays.asList(measuringPointIDWhiteList);

				// iterate through all sensors and remove these ones that are offline
				// or that are not part of the white list
		        
		        ListIterator<SensorDB> it = filteredObjects.listIterator();
		        
				while (it.hasNext()) {
					SensorDB aSensor = it.next();
					String measuringPointID = aSensor.getName();
					String status = aSensor.getStatus();

					// A sensor is kept only if its name is in the whitelist and its status is not
					// "red"; e.g. whitelist {"A","B"} with A green, B red and C green leaves only
					// A.
					if (measuringPointID == null || !whiteList.contains(measuringPointID) || (status != null && status.equals("red"))) {
						it.remove();
					}
				}
					        
		        result.values = filteredObjects;
		        result.count = filteredObjects.size();
	        } else {
		        // Null, ApplyNoFiltering, or any constraint not matched above returns the full
		        // copy unfiltered.
		        result.values = filteredObjects;
		        result.count = filteredObjects.size();
			}
	
			return result;
		}

	    @Override
	    @SuppressWarnings("unchecked")
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	    	// Runs on the UI thread; the selection is remapped while filteredSensorList still
	    	// holds the old rows, since getSelectedSensor and the old iterator both read it, and
	    	// only then is the list replaced.
	    	if (results != null ) {
		    	SensorDB selectedSensor = SensorListAdapter.this.getSelectedSensor();
	    		
		    	if (selectedSensor != null) {
		        	// The remapping walks the old and new lists in step by display order, so it
		        	// depends on both lists being sorted ascending by getDisplayOrder with
		        	// distinct values.
		        	int displayOrderOfSelectedSensor = selectedSensor.getDisplayOrder();
		    		
		        	// find its new index, if the selected item can still be found
		        	ListIterator<SensorDB> oldResultsIterator = SensorListAdapter.this.filteredSensorList.listIterator();
		        	ArrayList<SensorDB> newResults = (ArrayList<SensorDB>)results.values;
		        	ListIterator<SensorDB> newResultsIterator = newResults.listIterator();
		        	
		        	// Counts rows added before the selected sensor minus rows removed before it;
		        	// adding this to selectedItemPosition gives the new index.
		        	int selectedIndexOffset = 0;
		        	
		        	if (oldResultsIterator.hasNext() && newResultsIterator.hasNext()) {
		        		SensorDB oldSensor = oldResultsIterator.next();
		        		int oldSensorDisplayOrder = oldSensor.getDisplayOrder();
		        		
		        		SensorDB newSensor = newResultsIterator.next();
		        		int newSensorDisplayOrder = newSensor.getDisplayOrder();
		        		
		        		// Example: old orders [1,3,5] with 5 selected at position 2, new orders
		        		// [1,2,5]; 1=1 advances both to 3 and 2, 2<3 gives offset 1 and moves new
		        		// to 5, 3<5 gives offset 0 and moves old to 5, both reach 5, so the
		        		// position stays 2.
		        		do {
		        			// stop once both lists have reached the display order of the selected sensor
		        			if (oldSensorDisplayOrder >= displayOrderOfSelectedSensor &&
								newSensorDisplayOrder >= displayOrderOfSelectedSensor) {
		        				
		        				break;
		        			}
		        			
		        			if (oldSensorDisplayOrder == newSensorDisplayOrder) {
		        				// element present in both lists
		        				if (oldResultsIterator.hasNext()) {
		        					oldSensorDisplayOrder = oldResultsIterator.next().getDisplayOrder();
		        				} else {
		        					// Integer.MAX_VALUE marks an exhausted list, so it counts as
		        					// past the selected order and the loop can end.
		        					oldSensorDisplayOrder = Integer.MAX_VALUE;
		        				}
		        				
		        				if (newResultsIterator.hasNext()) {
		        					newSensorDisplayOrder = newResultsIterator.next().getDisplayOrder();
		        				} else {
		        					newSensorDisplayOrder = Integer.MAX_VALUE;
		        				}
		        			} else if (newSensorDisplayOrder < oldSensorDisplayOrder) {
		        				// new list has additional elements
		        				selectedIndexOffset++;
		        				
		        				if (newResultsIterator.hasNext()) {
		        					newSensorDisplayOrder = newResultsIterator.next().getDisplayOrder();
		        				} else {
		        					newSensorDisplayOrder = Integer.MAX_VALUE;
		        				}
		        			} else {
		        				// new list lost some elements
		        				selectedIndexOffset--;

		        				if (oldResultsIterator.hasNext()) {
		        					oldSensorDisplayOrder = oldResultsIterator.next().getDisplayOrder();
		        				} else {
		        					oldSensorDisplayOrder = Integer.MAX_VALUE;
		        				}
		        			}
		        			
		        		} while (true);
			        	
		        		// junit's Assert throws AssertionFailedError at run time when a check
		        		// fails, e.g. if the old list never reaches the selected sensor's display
		        		// order.
		        		Assert.assertTrue("selectedSensor not found in old list", oldSensorDisplayOrder == displayOrderOfSelectedSensor);
		        		// If the new list skips past the selected order, e.g. old [1,3,5] with 3
		        		// selected and new [1,5], the loop stops with new at 5, so the sensor
		        		// counts as gone and the selection is cleared.
		        		Assert.assertTrue("loop terminated too early", newSensorDisplayOrder >= oldSensorDisplayOrder);
			        	
			        	// check
			        	if (newSensorDisplayOrder == displayOrderOfSelectedSensor) {
			        		// selected sensor still in new list
			        		SensorListAdapter.this.selectedItemPosition += selectedIndexOffset;
			        	} else {
			        		// selected sensor no longer in new list
			        		SensorListAdapter.this.notifyObserversSelectedSensorWillDisappear(selectedSensor, SensorListAdapter.this.selectedItemPosition);
			        		// Observers have already been told, with the old position; -1 then
			        		// makes getSelectedSensor return null.
			        		SensorListAdapter.this.selectedItemPosition = -1;
			        	}
		        	} else {
		        		// Reached when one list is empty: an empty new list with a non-empty old
		        		// one drops the selection.
		        		if (oldResultsIterator.hasNext()) {
			        		// new sensor list is empty although the old list was not
		        			SensorListAdapter.this.notifyObserversSelectedSensorWillDisappear(selectedSensor, SensorListAdapter.this.selectedItemPosition);
			        		SensorListAdapter.this.selectedItemPosition = -1;
		        		} else {
		        			// old sensor list is empty but a sensor was selected, this shouldn't happen
		        			Assert.assertTrue("sensor selected but list is empty", false);
		        		}
		        	}
		    	}

	    		// Replaced only after the selection has been remapped against the old list.
	    		SensorListAdapter.this.filteredSensorList = (List<SensorDB>) results.values;
	    		// Views refresh through the super method to avoid re-filtering; observers then
	    		// receive the constraint that produced this list.
	    		SensorListAdapter.this.doNotifyDataSetChanged();
	    		
	    		// notify the observers
	    		SensorListAdapter.this.notifyObserversFilterApplied(constraint);
	    	}
	    }
	}
	
	// use the viewholder pattern for efficiency
	static class SensorItemViewHolder {
		/**
		 * Holds the child views of one row, looked up once when the row is inflated and stored as
		 * the row's tag.
		 */
		public ProgressBar sensorProgressBar;
		public ImageView sensorStatusImageView;
		public TextView sensorTypeTextView;
		public TextView hmg1ValueTextView;
		public TextView hmg1UnitTextView;
		public TextView sensorMeasuringPointIDTextView;
		public TextView hmg6ValueUnitTextView;
		public ImageView prodCalImageView;
		public TextView prodCalTextView;
	}
	
	
}
