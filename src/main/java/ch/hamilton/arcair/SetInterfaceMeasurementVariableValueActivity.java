/*
 * Subclass of InterfaceAbstractActivity that declares no members of its own.
 */
package ch.hamilton.arcair;

public class SetInterfaceMeasurementVariableValueActivity extends InterfaceAbstractActivity {
}
