/*
 * Empty subclass that takes all its behaviour from AbstractActivity.
 */
package ch.hamilton.arcair;

public class OperatorLevelActivity extends AbstractActivity {
}
