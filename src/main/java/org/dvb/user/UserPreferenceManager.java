package org.dvb.user;

import com.philips.bluray.logger.Log;
import com.philips.bluray.system.RegisterAccess;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;

import java.io.IOException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class UserPreferenceManager  {
    
	/**
	 * Created eagerly when the class loads; getInstance only returns it.
	 */
	private static UserPreferenceManager instance = new UserPreferenceManager();

	private CleanListenerManager listenerManager;
	private List restrictedpreferences = new ArrayList();		// Preferences for which we have to check read permition
	private List unrestrictedpreferences = new ArrayList();		// Preferences for which we can get to read without error
	/**
	 * Names in this map are stored in PSRs. Any other supported name goes through the string
	 * preference store.
	 */
	private Map preferences  = new HashMap ();	// Preference name to PSR number
	
	private final String ENTNAME = this.getClass().getName();
	
	static final class UserPreferenceListenerAdapter implements ListenerAdapter {

		public void transmitEvent(EventListener listener, EventObject event) {
			((UserPreferenceChangeListener)listener).receiveUserPreferenceChangeEvent((UserPreferenceChangeEvent)event);
		}

	}
	
	/**
	 * Private constructor.
	 */
	private UserPreferenceManager() {
	    populatePreferenceLists();
		listenerManager = new CleanListenerManager(new UserPreferenceListenerAdapter());
	}
	
	/**
	 * 
	 * @return the instance of the UserPreferenceManager
	 */
	public static synchronized UserPreferenceManager getInstance() {
		return instance;
	}


    
	/**
	 * takes a preference and writes the preference (the values of the whole Preference) to the Register. 
	 * If the values of the Preference object is empty nothing will happen
	 *
	 * @param preference The preference to be written
	 * @throws UnsupportedPreferenceException
	 * @throws IOException
	 * @throws SecurityException
	 */
	public void write(Preference preference) throws UnsupportedPreferenceException, IOException {
	    // Check if the preference needed is there?
	    if (!this.isSupported(preference.getName())) {
	        throw new UnsupportedPreferenceException("The preference " + preference.getName()
	                + " is not supported");
	    }
	    
	    // The support check runs before the permission check, so an unsupported name fails with
	    // UnsupportedPreferenceException whatever the caller's permissions.
	    synchronized (preference) {
	        // Writing always needs the write permission
	        AccessController.checkPermission(new UserPreferencePermission("write"));
    		    
    	    // get the most favourite preference value
    	    String mostFavourite = preference.getMostFavourite();
    	    Object currentPreference = preferences.get(preference.getName());
    	    
    	    // Without any value nothing is written and no change event is sent.
    	    if ( mostFavourite != null) {
    	        if (currentPreference instanceof Integer) {	        
    		        int register = ((Integer)currentPreference).intValue();

    		        // If the register is at PSR13 (Parental Levels) convert the string to an Integer. Otherwise, take the value (string) to
    		        // an integer by packing it(shifting the bits)
    		        int payload = 0;
    		        		        
    				if( register == 13 ) {
    					// The parental level is stored as its decimal value. A non-numeric value
    					// throws NumberFormatException before anything is written.
    					payload = Integer.parseInt (mostFavourite);
    				} else {
    					// Each further byte shifts the previous ones left by 8 bits
    					byte [] valueBytes = mostFavourite.getBytes();
    					// Packs bytes big-endian, so "eng" (0x65 0x6E 0x67) gives 0x00656E67. With
    					// more than four bytes, only the last four survive. getBytes uses the
    					// platform default charset.
    					for (int v = 0; v < valueBytes.length; v++) 
    						payload = (payload << 8) | (valueBytes[v] & 0xff);	    			
    				}	 
    		        RegisterAccess.setPSR(register, payload);
    	        } else {
    		        // In the case of a non integer register multiple values are merged together using \r as seperators
    		        // getFavourites returns values the of the preference order from highest to lowest
    		        String [] favourites = preference.getFavourites(); 
    		        // Index 0 is already in mostFavourite. Values are joined as "a\rb\rc", which
    		        // readPreference splits again.
    		        for (int i = 1; i < favourites.length; i++) {
    		            mostFavourite += ("\r" + favourites[i]);
    		        }		    
    				RegisterAccess.setPreference(preference.getName(), mostFavourite);
    	        }
    	        // Sent only after a register write, while the preference lock is still held.
    	        listenerManager.dispatchEvent( new UserPreferenceChangeEvent(this, preference.getName()));
    	    }
	    }
	}
	

	
	/**
	 * Reads a preference object from the Register and sets its values.
	 * 
	 * @param preference The preference that will be read
	 * @throws SecurityException
	 */
	public void read(Preference preference)  {
	    // Unlike write, this makes no isSupported check. Names outside the PSR map are looked up
	    // in the string store.
	    synchronized (preference) {
	        try { 
	            // Restricted preferences need the read permission
	            if (isRestricted(preference.getName()) ) {
	                AccessController.checkPermission(new UserPreferencePermission("read"));
	            }
	            readPreference(preference);
	        }
	        catch ( SecurityException se) {
	            // Any SecurityException, whether from the permission check or from reading, is
	            // logged and rethrown with a message naming the preference.
	            Log.error(ENTNAME, "Application does not have read access for preference " + preference.getName());
	            throw new SecurityException("Application does not have read access for preference " + preference.getName());
	        }
	    }
	}
	
	/**
	 * Reads a preference object from the Register and filters the value in the object based on the Facility object supplied.
	 * Calling this method will have the same effect as getting the values of the preference into a collection and 
	 * removing any unsupported values upon comparison with the values in the Facility object.
	 * If the facility has a different name than the preference, all values are removed.
	 * 
	 * @param preference The preference to be read
	 * @param facility The facility is used to filter the values of the preference
	 * @throws SecurityException
	 */
	
	public void read(Preference preference, Facility facility)  {
	    synchronized (preference) {
		    try { 
	        	// Restricted preferences need the read permission
		        if ( isRestricted(preference.getName()) ) {
		            AccessController.checkPermission(new UserPreferencePermission("read"));
		        }
		        readPreference(preference);
		        // Filtering runs before the name comparison below, so a facility with a different
		        // name still leaves no values.
		        filterFacility(preference, facility);
		    }
		    catch(SecurityException se) {
		        Log.error(ENTNAME, "Application does not have read access for preference " + preference.getName());
		        throw new SecurityException("Application does not have read access for preference " + preference.getName());
		    }
		    // Compared ignoring case. It sits outside the try, so it runs only when reading
		    // succeeded.
		    if (! preference.getName().equalsIgnoreCase(facility.getName()))
		    	preference.removeAll();
 
	    }

	}
	
	private void readPreference(Preference preference) {
	    Object currentPreference = this.preferences.get(preference.getName());
	
	    String value = null;
	    if (currentPreference == null) {
	        // Get value from the preference store
    	    
	        String regvalue = RegisterAccess.getPreference(preference.getName());
	        // Delimited string, so split and set as elements
		    preference.removeAll();
    	    
		    int index = 0;
		    int endIndex = 0;
		    // After old values are cleared, "a\rb\rc" becomes a, b, c. Because add moves
		    // duplicates to the end, "a\rb\ra" yields [b, a]. An empty string yields one empty
		    // value.
		    while ( (endIndex = regvalue.indexOf('\r', index)) >= 0 ) {
	        	preference.add(regvalue.substring(index, endIndex));
	        	index = endIndex + 1;
		    }
		    preference.add(regvalue.substring(index));
		    
	    } else {
			// Get value from PSR
		    int register = Integer.parseInt(this.preferences.get(preference.getName()).toString());
		    int payload = org.bluray.system.RegisterAccess.getInstance().getPSR(register);

			// The payload bytes incoming would need to be reversed
			// as we'll fill an array in reverse
			if( register == 13 ) {
	    	    value = Integer.toString(payload);
    		} else {
	    	    int max_bytes = 4;
	    	    int temp; 
	    	    int byte_count = max_bytes; // array is big enough
	    	    byte b[] = new byte[max_bytes];
	    	    // Unpacks big-endian and drops leading zero bytes, so 0x00656E67 gives "eng". The
	    	    // unsigned shift ends the loop within four steps even for a negative payload. A
	    	    // zero payload gives an empty string.
	    	    while ( payload != 0 ) {
		    		byte_count--;
		    		temp = payload & 0xff;
		    		if( temp < 0 ) temp += 256;
		    		if( temp < 256 ) b[byte_count] = (byte) temp;    
		    		payload >>>= 8;
	     		}
	    	    value = new String(b,byte_count,max_bytes-byte_count);
	    	}
			// As on the string store path, old values are cleared, so the register value is the
			// only one.
			preference.removeAll();
			preference.setMostFavourite(value);
	    }
	}
 
	/**
	 * Add a listener object to listen to Preference value change events.
	 * 
	 * @param aListener an object implementing the UserPreferenceChangeListener interface.
	 */
	public void addUserPreferenceChangeListener(UserPreferenceChangeListener aListener) {
		if (null != aListener) {
			this.listenerManager.addListener(aListener);
		}
	}
	
	/**
	 * Remove an already registered UserPreferenceChangeListener from future events
	 * 
	 * @param aListener the UserPreferenceChangeListener to be removed
	 */
	public void removeUserPreferenceChangeListener(UserPreferenceChangeListener aListener) {
		this.listenerManager.removeListener(aListener);
	}
	
	
	private void filterFacility(Preference preference, Facility facility) {
	    synchronized (preference) {
		    // Iterates over a copy so that removals from the preference do not shift the indices
		    // being read.
		    Vector preferenceValues = new Vector(Arrays.asList(preference.getFavourites()));
		    java.util.List facilityValues = new Vector(Arrays.asList(facility.getValues()));
		
		    int c = preferenceValues.size();
		
		    for ( int i = 0; i < c; i++ ) {
		        if ( ! facilityValues.contains(preferenceValues.elementAt(i)) ) {
		        	preference.remove((String)preferenceValues.elementAt(i));
		        }
		    }
	    }
			
	}
	
	/**
	 * This method is used for initially storing in a list all the
	 * name-index pairs of the supported preferences
	 */
	private void populatePreferenceLists() {
	    /*
	     Preferences stored in PSRs:
	              18 User language
	              13 Parental Level
	              19 Country code
	              16 Audio language
	              17 Subtitle language
	     */
	    preferences.put("User Language", new Integer(18));
	    // "Parental Rating" is both PSR-backed and listed as unrestricted below.
	    preferences.put("Parental Rating", new Integer(13));
	    preferences.put("Country Code", new Integer(19));
	    preferences.put("User Language Audio", new Integer(16));	    
	    preferences.put("User Language Subtitles", new Integer(17));	    
	    
	    /*
	     * restrictedpreferences have a restriction on reading those preferences.
	     * The unrestrictedpreferences are read freely.
	     */
	    
	    restrictedpreferences.add("User Name");
	    restrictedpreferences.add("User Address");
	    restrictedpreferences.add("User @");
	    // Audio and subtitle languages are PSR-backed but still need the read permission.
	    restrictedpreferences.add("User Language Audio");
	    restrictedpreferences.add("User Language Subtitles");
	    
	    unrestrictedpreferences.add("User Language");
	    unrestrictedpreferences.add("Parental Rating");
	    unrestrictedpreferences.add("Default Font Size");
	    unrestrictedpreferences.add("Country Code");

	}

	/**
	 * Returns true if the preference is found in the list of restricted preferences (cannot be read
	 * by security means). Otherwise, false.
	 * 
	 * @param name Preference name
	 * @return true if the preference is to be restricted, otherwise false
	 */
	private boolean isRestricted(String name) {
	    return this.restrictedpreferences.contains(name);
	}
	
	/**
	 * Returns true if the preference is in the restricted or unrestricted preference lists. 
	 * Otherwise, false
	 * 
	 * @param name Preference name
	 * @return true if the preference name is supported by the player, otherwise false
	 */
	boolean isSupported(String name) {
	    // Only names in one of the two lists can be written; being in the PSR map alone does not
	    // make a name supported.
	    return this.restrictedpreferences.contains(name) || this.unrestrictedpreferences.contains(name);
	}
}
