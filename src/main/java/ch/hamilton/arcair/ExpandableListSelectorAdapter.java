/*
 * Adapter for a single-group expandable list used as a picker: the header of group 0 shows the
 * chosen string, or a hint while nothing is chosen, and its children are the given strings. A
 * child click listener installed in the constructor records the clicked position and redraws the
 * list so the header and the activated row follow it. It then tells each registered observer the
 * old and new positions. Group and child rows share one inflated layout through getListViewItem,
 * which reuses recycled views through a tagged holder; the two kinds of row differ only in indent,
 * typeface and activated state.
 */
package ch.hamilton.arcair;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListSelectorAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ExpandableListView listView;
    /**
     * -1 means nothing is chosen; getChild returns null for it, so the header falls back to the
     * hint.
     */
    private int selectedChildPosition = -1;
    private String noSelectionHintString;
    /**
     * Held by reference, so the child count and texts follow the caller's list.
     */
    private List<String> childData;
    private ArrayList<ExpandableListSelectorInterface> observers;

    public ExpandableListSelectorAdapter(Context context, ExpandableListView listView, String noSelectionHintString, List<String> childData) {
        this.context = context;
        this.listView = listView;
        this.noSelectionHintString = noSelectionHintString;
        this.childData = childData;
        this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (groupPosition == 0) {
                    setSelectedChildPosition(childPosition);
                }
                // Returning false reports the click as not handled, so the view's own click
                // processing still runs.
                return false;
            }
        });
    }

    public int getSelectedChildPosition() {
        return selectedChildPosition;
    }

    private void setSelectedChildPosition(int childItemPosition) {
        // An unchanged selection is a no-op, so observers hear only real changes; e.g. picking
        // child 2 from none sends (-1, 2), and picking it again sends nothing.
        if (this.selectedChildPosition != childItemPosition) {
            int oldChildPosition = this.selectedChildPosition;
            this.selectedChildPosition = childItemPosition;
            // The list is redrawn first so the header text and activated row already match when
            // observers run.
            this.notifyDataSetChanged();
            notifyObserversChildSelectionChanged(oldChildPosition, this.selectedChildPosition);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Out-of-range positions, including -1, and any group other than 0 give null.
        return (groupPosition == 0 && childPosition >= 0 && childPosition < childData.size()) ? childData.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);
        // Only the chosen child of group 0 is drawn activated.
        return getListViewItem(convertView, childText, null, false, (groupPosition == 0 && childPosition == this.selectedChildPosition));
    }

    private View getListViewItem(View convertView, String titleString, String subtitleString, boolean isGroupItem, boolean isSelected) {
        TitleSubtitleItemViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_title_subtitle_list_item, null);
            viewHolder = new TitleSubtitleItemViewHolder();
            viewHolder.titleTextView = ((TextView) convertView.findViewById(R.id.expandableListItemTitleTextView));
            viewHolder.subtitleTextView = ((TextView) convertView.findViewById(R.id.expandableListItemSubtitleTextView));
            convertView.setTag(viewHolder);
        } else {
            // A recycled view must have come from this method, since its tag is cast to the
            // holder.
            viewHolder = (TitleSubtitleItemViewHolder) convertView.getTag();
        }
        viewHolder.titleTextView.setText(titleString);
        viewHolder.subtitleTextView.setText(subtitleString);
        if (!isGroupItem) {
            // Group rows keep whatever typeface the title view already has; children are forced to
            // normal.
            viewHolder.titleTextView.setTypeface(null, Typeface.NORMAL);
        }
        // set left margin of title
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.titleTextView.getLayoutParams();
        if (isGroupItem) {
            // Margins are in pixels, so children are indented 10 px more than the header.
            params.setMargins(30, params.topMargin, params.rightMargin, params.bottomMargin);
        } else {
            params.setMargins(40, params.topMargin, params.rightMargin, params.bottomMargin);
        }
        viewHolder.titleTextView.setLayoutParams(params);
        convertView.setActivated(isSelected);
        if (convertView != null) {
            // The minimum height comes from the list_view_item_min_height dimension and is applied
            // to every returned row.
            convertView.setMinimumHeight(this.context.getResources().getDimensionPixelSize(R.dimen.list_view_item_min_height));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (groupPosition == 0) ? childData.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            final Object currentChild = getChild(groupPosition, this.selectedChildPosition);
            return (currentChild != null) ? currentChild : this.noSelectionHintString;
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        // Exactly one group, which the expandable list shows as the header that opens the choices.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        return getListViewItem(convertView, headerTitle, null, true, false);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps every child enabled, which the child click listener relies on.
        return true;
    }

    public void addObserver(ExpandableListSelectorInterface observer) {
        if (observers == null) {
            observers = new ArrayList<ExpandableListSelectorInterface>();
        }
        // Null and already registered observers are ignored, so each observer is called once per
        // change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ExpandableListSelectorInterface observer) {
        if (observers != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    private void notifyObserversChildSelectionChanged(int oldSelectedChildPosition, int newSelectedChildPosition) {
        if (observers != null) {
            // Observers are called in registration order.
            for (ExpandableListSelectorInterface observer : observers) {
                observer.expandableListSelectorChildSelectionChanged(oldSelectedChildPosition, newSelectedChildPosition);
            }
        }
    }

    static class TitleSubtitleItemViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
    }

}
