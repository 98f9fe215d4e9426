/*
 * ArrayList of sensors with a linear lookup by address that returns the first match, or null if
 * none matches.
 */
package ch.hamilton.arcair;

import java.util.ArrayList;
import java.util.Iterator;

public class SensorList extends ArrayList<Sensor> {

	private static final long serialVersionUID = 1L;
	
	public Sensor getSensor(String address) {
		for (Iterator<Sensor> it = iterator(); it.hasNext(); ) {
			Sensor sensor = it.next();
			// Null entries are skipped; addresses are compared with exact string equality.
			if (sensor != null && sensor.address.equals(address)) {
				return sensor;
			}
		}
		return null;
	}

}
