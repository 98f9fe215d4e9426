/*
 * Callback that receives the listItems index of a clicked clickable row.
 */
package ch.hamilton.arcair;

public interface InteractiveListInterface {
	void interactiveListOnItemClick(int position);
}
