/*
 * Serializable holder for process limits: minimum and maximum temperature, minimum time and
 * minimum pH.
 */
package ch.hamilton.arcair;

import java.io.Serializable;

/**************************************************************************************************/
// The class represents process data (temperature, time and pH limits)
/**************************************************************************************************/
public class LAProcessData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public float tempMin;
	public float tempMax;
	public float timeMin;
	public float pHMin;

	/**
	 * Without a pH argument, pHMin is set to 0.
	 */
	public LAProcessData(float tMin, float tMax, float time) { this(tMin, tMax, time, 0); }
	public LAProcessData(float tMin, float tMax, float time, float pH) {
		tempMin = tMin;
		tempMax = tMax;
		timeMin = time;
		pHMin = pH;
	}
}
