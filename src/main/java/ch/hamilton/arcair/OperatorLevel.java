/*
 * Describes an operator level by a four-byte code plus abbreviation and description text. equals
 * and hashCode compare only the code bytes, so two levels with equal codes match even when their
 * text differs.
 */
package ch.hamilton.arcair;

import android.util.Log;

import java.util.Arrays;

public class OperatorLevel {
	public final byte[] code;
	public final String abbreviation;
	public final String description;

	private static final String TAG = "OperatorLevel";

	public OperatorLevel(final byte[] code, final String abbreviation, final String description) {
		// A wrong length or missing text is only logged; the object is still built.
		if (code.length != 4 || abbreviation == null || description == null)
			Log.e(TAG, "invalid operator level creation");
		this.code = code;
		this.abbreviation = abbreviation;
		this.description = description;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(code);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OperatorLevel other = (OperatorLevel) obj;
		if (!Arrays.equals(code, other.code))
			return false;
		return true;
	}
}
