/*
 * Subclass of AbstractActivity that declares no members of its own.
 */
package ch.hamilton.arcair;

public class SetAutoclavingsNumberOperatingIndicatorsActivity extends AbstractActivity {
}
