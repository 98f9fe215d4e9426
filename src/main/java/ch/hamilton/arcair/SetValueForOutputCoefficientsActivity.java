/*
 * Subclass of InterfaceAbstractActivity that declares no members of its own.
 */
package ch.hamilton.arcair;

public class SetValueForOutputCoefficientsActivity extends InterfaceAbstractActivity {
}
