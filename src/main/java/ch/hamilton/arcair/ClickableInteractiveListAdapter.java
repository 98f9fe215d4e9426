/*
 * List adapter that lets a row take clicks only when its view type is the clickable type and its
 * item is exactly an InteractiveListItem, leaving layout and data handling to
 * InteractiveListAdapter.
 */
package ch.hamilton.arcair;

import android.content.Context;

import ch.hamilton.SensorModel.SensorDB;

import java.util.List;

public class ClickableInteractiveListAdapter extends InteractiveListAdapter {
    public ClickableInteractiveListAdapter(Context creatingContext, AbstractActivity creatingActivity, SensorDB currentSensor, List<InteractiveListItem> interactiveListItems, InteractiveListItem titleItem) {
        // Short form: started activities return no result, and the request code is 0.
        this(creatingContext, creatingActivity, currentSensor, interactiveListItems, titleItem, false, 0);
    }

    public ClickableInteractiveListAdapter(Context creatingContext, AbstractActivity creatingActivity, SensorDB currentSensor, List<InteractiveListItem> interactiveListItems, InteractiveListItem titleItem, boolean startActivityForResult, int activityRequestCode) {
        super(creatingContext, creatingActivity, currentSensor, interactiveListItems, titleItem, startActivityForResult, activityRequestCode);
    }

    @Override
    public boolean isEnabled(int position) {
        // only clickable list items can be enabled
        if (getItemViewType(position) == listItemViewClickableType) {
            Object clickedItem = getItem(position);
            if (clickedItem != null) {
                // The class must match exactly, so subclass items stay disabled even when they
                // are clickable. Null items are disabled as well.
                if (clickedItem.getClass() == InteractiveListItem.class) {
                    return true;
                }
            }
        }
        // Every other view type is disabled, so taps on those rows do nothing.
        return false;
    }
}
