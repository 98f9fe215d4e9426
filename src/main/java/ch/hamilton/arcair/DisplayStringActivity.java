/*
 * Read-only list screen: the title and the strings to show arrive as intent extras, giving one
 * non-clickable row per string, or a single placeholder row when the array is missing or empty.
 */
package ch.hamilton.arcair;

import android.content.Intent;
import android.os.Bundle;

public class DisplayStringActivity extends AbstractActivity {
    private String[] stringArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String extraTitleString = intent.getStringExtra("ch.hamilton.arcair.titleKey");
        setTitle(extraTitleString);
        this.stringArray = intent.getStringArrayExtra("ch.hamilton.arcair.currentValueStringArray");
    }

    @Override
    protected int getNumberOfListItems() {
        // Reporting 1 for a null or empty array keeps one row for the placeholder, and getListItem
        // then ignores the position.
        return (stringArray != null && stringArray.length != 0) ? stringArray.length : 1;
    }

    @Override
    protected InteractiveListItem getListItem(int position) {
        if (stringArray != null && stringArray.length != 0) {
            return new InteractiveListItem(stringArray[position], null, null, false);
        } else {
            return new InteractiveListItem(getString(R.string.display_string_none), null, null, false);
        }
    }
}
