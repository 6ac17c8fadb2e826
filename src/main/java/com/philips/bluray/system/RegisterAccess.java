package com.philips.bluray.system;

import java.util.Vector;

/**
 * This class provides access to the underlying player registers.
 * 
 * The class is a singleton so that only one instance of the class can be
 * created.
 */
public class RegisterAccess {
  /**
   * Internal storage for the instance.
   */
  private static RegisterAccess instance     = new RegisterAccess();
  /**
   * BD_Java to BD+ communication in the PSR
   */
  public static final int       PSR_APPL_TO_BDPLUS_DATA = 103;
  /**
   * BD+ shared data in the PSR
   */
  public static final int       PSR_BDPLUS_SHARED_DATA  = 104;

  /**
   * Names of the players preferences. The index of a name is the index passed
   * to the native code.
   */
  private static Vector         preferences = new Vector();

  static {
    // The order of these calls fixes each name's index, which is what the native layer receives:
    // "User Name" is 0 and "Default Font Size" is 3. Inserting a name anywhere but the end shifts
    // every later index.
    preferences.addElement("User Name");
    preferences.addElement("User Address");
    preferences.addElement("User @");
    preferences.addElement("Default Font Size");
  }

  /**
   * Private constructor.
   */
  private RegisterAccess() {
  }

  /**
   * Public access.
   * 
   * @return the instance of the singleton.
   */
  public static RegisterAccess getInstance() {
    // The instance is built by the static initializer, so every caller gets the same object
    // without any locking.
    return instance;
  }

  /**
   * Get the given register.
   * 
   * @param reg
   *          the register to observe
   * @return the value in the given general purpose register.
   */
  public int getGPR(int reg) {
    // The register number goes to the native layer unchanged; no range check is made here.
    return nGetGPR(reg);
  }

  /**
   * Set the given register.
   * 
   * @param reg
   *          the register to set
   * @param value
   *          the value to set in the register.
   */
  public void setGPR(int reg, int value) {
    nSetGPR(reg, value);
  }

  /**
   * Set the given register.
   * 
   * @param reg
   *          the register to set
   * @param value
   *          the value to set in the register.
   */
  public static void setPSR(int reg, int value) throws IllegalArgumentException {
    // This method is static, so it can be called without the singleton.
    nSetPSR(reg, value);
  }

  /**
   * Set the given preference.
   * 
   * @param name
   *          the name of the preference
   * @param value
   *          the value of the preference
   * @throws IllegalArgumentException
   *           if either parameter is null or the preference does not exist
   */
  public static void setPreference(String name, String value) {
    // Both arguments are checked before the lookup, so a null value never reaches the native
    // layer.
    if (name != null && value != null) {
      // The lookup uses equals, so only an exact, case-sensitive name matches; -1 means the name
      // is unknown.
      int pref = preferences.indexOf(name);
      if (pref > -1)
        nSetPreference(pref, value);
      else
        throw new IllegalArgumentException("Preference " + name
            + " does not exist");
    } else
      throw new IllegalArgumentException("null parameter");
  }

  /**
   * Get the given preference.
   * 
   * @param name
   *          the name of the preference
   * @return the String value pertaining to the preference name.
   * @throws IllegalArgumentException
   *           if the parameter does not exist in the list
   */
  public static String getPreference(String name) {
    // There is no null check here. No stored name is null, so a null name gives -1 and ends in
    // IllegalArgumentException, not NullPointerException.
    int pref = preferences.indexOf(name);
    if (pref > -1)
      return nGetPreference(pref);
    else
      throw new IllegalArgumentException("Preference " + name
          + " does not exist");
  }

  /*********************************************************
   * N a t i v e M e t h o d s
   *********************************************************/

  /**
   * Get the given GPR.
   * 
   * @param reg
   *          the register to observe
   * @return the value in the given general purpose register.
   */
  private static native int nGetGPR(int reg);

  /**
   * Set the given GPR.
   * 
   * @param reg
   *          the register to set
   * @param value
   *          the value to set in the register.
   */
  private static native void nSetGPR(int reg, int value);

  /**
   * Set the given PSR.
   * 
   * @param reg
   *          the register to set
   * @param value
   *          the value to set in the register.
   */
  private static native void nSetPSR(int reg, int value);

  /**
   * Get the given preference.
   * 
   * @param pref
   *          the preference to observe.
   */
  private static native String nGetPreference(int pref);

  /**
   * Set the given preference.
   * 
   * @param pref
   *          the preference to set.
   * @param value
   *          the value of the preference.
   */
  private static native void nSetPreference(int pref, String value);

}
