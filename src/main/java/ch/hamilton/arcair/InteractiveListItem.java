package ch.hamilton.arcair;

import android.content.Intent;

/*************************************************************************************************/
// InteractiveListItem is one row of an interactive list: a title, a subtitle and the Intent
// that is started when the user taps a clickable row
/*************************************************************************************************/

public class InteractiveListItem
{
	// member variables
	public String title;
	public String subtitle; // not final: the screens rewrite it when a value arrives
	public Intent intent;
	public boolean clickable;

	// constructor
	public InteractiveListItem(String title, String subtitle, Intent intent, boolean clickable)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.intent = intent;
		this.clickable = clickable;
	}
}
