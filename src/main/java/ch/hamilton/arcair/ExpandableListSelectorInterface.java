/*
 * Receives the old and new selected child positions from ExpandableListSelectorAdapter.
 */
package ch.hamilton.arcair;

public interface ExpandableListSelectorInterface {
    void expandableListSelectorChildSelectionChanged(int oldSelectedChildPosition, int newSelectedChildPosition);
}
