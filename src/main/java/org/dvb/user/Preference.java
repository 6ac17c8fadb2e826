package org.dvb.user;

import java.util.Vector;

public abstract class Preference {

	private java.lang.String name;
	private java.util.Vector preferenceValues = null;

    /**
	 * rest of inheritors of Preference will call this protected constructor
	 */
	protected Preference () {
 	}

	/**
	 * Capitalizes the first character and each character after a space, so "user language audio"
	 * becomes "User Language Audio". An empty name throws at charAt(0). A null value leaves the
	 * collection null.
	 */
	public Preference(String preferenceName, String preferenceNewValue) {
		
		// The name is stored with the first letter of each word in uppercase
		char [] tempName = new char[preferenceName.length()];
		preferenceName.getChars(0, tempName.length, tempName, 0);
		tempName[0] = Character.toUpperCase(preferenceName.charAt(0));
		
		int nameLength = preferenceName.length();
		// Starts at 2, so index 1 is never changed even when index 0 is a space. Only ' ' counts
		// as a separator.
		for (int c = 2; c < nameLength; c++ ) {
			if ( tempName[c-1] == ' ' ) {
				tempName[c] = Character.toUpperCase(tempName[c]);
			}
		}
		name = new String (tempName);
		
		if (null != preferenceNewValue) {
			preferenceValues = new Vector();
			preferenceValues.addElement(preferenceNewValue);
		}
	}

	public Preference(String preferenceName, String [] preferenceNewValues) {
		// This leaves preferenceValues null. A null or empty array keeps it null and hasValue()
		// false. Duplicates in the array are kept.
		this(preferenceName, (String) null);
		if (preferenceNewValues != null && preferenceNewValues.length > 0) {
			preferenceValues = new Vector(preferenceNewValues.length);
			for (int v = 0; v < preferenceNewValues.length; v++) 
				preferenceValues.addElement(preferenceNewValues[v]);
		}
	}
	/**
	 * Adds a value to end of preference value collection. If added value
	 * already exists in the collection, it is moved to the end of the
	 * collection.
	 * 
	 * @param value the value to be added to the collection.
	 */
	public void add(String value) {
		// Removing first keeps a value only once, so adding "a" to [a, b] gives [b, a].
		if (preferenceValues != null) {
			// If preference value already present in the vector then remove it.
			this.remove(value);
		}
		else {
			preferenceValues = new Vector();
		}
		
		// Now add the value at the end of the vector
		preferenceValues.addElement(value);
	}

	/**
	 * Adds the list of values to the preference value collection. 
	 * 
	 * @param values an array of String containing the preference values
	 */
	public void add(String[] values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				add(values[i]);
			}
		}
	}
	/**
	 * Adds a value to the saved value collection at a specific position. 
	 * If the value already exists in the collection, it is moved to the
	 * specified position.
	 * If there currently exist less than pos values the value will be added to the 
	 * end. If the parameter pos is less than 0, the value will be added
	 * to the front. If pos equals the number of values currently 
	 * saved in the preference it will get appended.
	 */
	public void add(int position, String value) {
		if (preferenceValues != null) {
			// If preference value already present in the vector then remove it.
			this.remove(value);
		}
		else {
			preferenceValues = new Vector();
		}
		
		// The position is applied after the old copy is removed, so add(1, "c") on [a, b, c] gives
		// [a, c, b].
		if (position >= preferenceValues.size()) {
			// Append the value at the end of the vector
			preferenceValues.addElement(value);
		}
		else if (position < 0) {
			//insert at front
			preferenceValues.add(0, value);
		}
		else {
			//insert at position supplied
			preferenceValues.add(position, value);
		}
	}

	/**
	 * Returns the first preference value, or null when no values are set.
	 */
	public String getMostFavourite() {
		if (preferenceValues != null && !preferenceValues.isEmpty()) {
			return (String) preferenceValues.firstElement();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns an array of Strings of the favourite preference values ordered from highest to lowest.
	 * 
	 * The collection of values may be empty if no setting has been made.
	 * 
	 * @return an array of Strings of the favourite preference values ordered from highest to lowest.
	 *  			
	 * @see org.dvb.user.UserPreferenceManager#write(Preference)
	 */
	public String[] getFavourites() {
		if (preferenceValues == null) {
			return new String[0];
		}
		
		// Returns a copy, so changing the array does not change this preference.
		String [] returnArray = new String[preferenceValues.size()];
		preferenceValues.copyInto(returnArray);
		return returnArray;
	}

	public String getName() {
		return this.name;
	}

	/**
	 *	get the index in the vector for the supplied preference
	 */
	public int getPosition(String value) {
		if (this.preferenceValues == null) {
			return -1;
		}
		else {
			return preferenceValues.indexOf(value);
		}
	}
	/**
	 * True if there are values associated to this Preference
	 * 
	 * @return true if Preference has values , otherwise false
	 * @see org.dvb.user.Preference#getMostFavourite()
	 */
	public boolean hasValue() {
		return (preferenceValues!= null && preferenceValues.size() > 0);
	}
    
	/**
	 * Removes a value from the preference value collection.
	 * 
	 * @param value the value wanted to be removed from this Preference values
	 */
	public void remove(String value) {
		if (this.preferenceValues != null) {
			this.preferenceValues.remove(value);
		}
	}
	
	/**
	 * Removes all values from the preference value collection. After calling this
	 * method <code>getFavourites() will return an empty array <code>String[0]</code>.
	 */
	public void removeAll() {
		// Set to null rather than emptied, so getFavourites() returns an empty array,
		// getPosition() returns -1 and getMostFavourite() returns null.
		this.preferenceValues = null;
	}
	/**
	 * Sets the most favorite value by inserting at the first position of the vector
	 */
	public void setMostFavourite(String value) {
		// Moves an existing value to the front rather than adding a second copy.
		this.add(0, value);
	}
 
    /**
	 * Gets the Preference representation as a String
	 * 
	 * @return String this Preference's name followed by its values
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(getName());
		if (preferenceValues != null) {
			int c=preferenceValues.size();
			if (c > 0) {
				buf.append(": " + preferenceValues.elementAt(0));
				for ( int i=1; i < c; ++i ) {
					buf.append(", " + preferenceValues.elementAt(i));
				}
			}
		}

		return buf.toString();
	}
}
