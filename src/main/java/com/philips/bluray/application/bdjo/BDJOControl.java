package com.philips.bluray.application.bdjo;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;
import com.philips.bluray.application.lifecycle.AppIconImpl;
import com.philips.bluray.application.lifecycle.BDJEnv;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;

/**
 * Used to get BDJ information after loading BDJ object 
 * 
 */
public class BDJOControl {
    /**
     * Class name used as the tag for every log message from this class.
     */
    private final String ENTNAME = getClass().getName();

    /**
     * Built with the platform separator, so on a '/' system it is "/BDMV/JAR/".
     * getFilteredAppCacheList puts it in front of each name.
     */
    private static final String JAR_DIR = new StringBuffer().append(File.separator).append("BDMV").append(
            File.separator).append("JAR").append(File.separator).toString();

    /**
     * Entry level that is kept only if no current-language entry came just before it. See
     * getPlainFilteredAppCacheList.
     */
    private static final int FALLBACK = 0xFF;

    /**
     * Entry level that is always kept, whatever the current language.
     */
    private static final int WILDCARD = 0xFE;

    /**
     * Every getter reads from this object. Only the title constructor fills it, through
     * readBDJObject.
     */
    private BDJObject bdjo = BDJObject.getInstance();

    private static final String SLASH = "/";

	private static final String DOTDOT = "..";

    BDJOControl() {
    }

    /**
     * Constructs a BDJOControl for the given title.
     * Reads the BDJ object and initializes internal data structures for later
     * use by getters defined in this class.
     * 
     * @param titleNumber Title object to get the BDJAPPset from.
     * @throws IOException when any error happens in IO. 
     * @throws BDJOParseException when pasing error happens in BDJobject
     */
    public BDJOControl(int titleNumber) throws IOException, BDJOParseException {
        // The title number becomes a five digit name, so title 7 opens "BDMV/BDJO/00007.bdjo"
        // under the root VFS.
        String fileName = getFixedName(titleNumber);
        readBDJObject(PathFactory.getPath(PathFactory.getRootVfs(), "BDMV/BDJO/" + fileName + ".bdjo")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Converts number into a fixed width string index, which can be used to
     * reference items like: *.bdjo, *mpls etc. The image always has a with
     * of 5, so smaller numbers are filled with zeroes.
     * 
     * @param titleNumber the number to convert
     * @return String as a fixed width, without extension.
     */
    static String getFixedName(int titleNumber) {
        // Negative numbers are rejected. With the five digit limit below, the accepted range is 0
        // to 99999.
        if (titleNumber < 0) {
            throw new IllegalArgumentException("Invalid title number: " + //$NON-NLS-1$
                    titleNumber);
        }

        String name = Integer.toString(titleNumber);

        if (name.length() > 5) {
            throw new IllegalArgumentException("Title number " + titleNumber + "contains more than 5 digits"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuffer fixedName = new StringBuffer(5);

        // Zeros are put in front until the width is 5, so 42 becomes "00042". Names that are
        // already five digits are left as they are.
        fixedName.insert(0, name);
        while (fixedName.length() < 5) {
            // fill with zeros
            fixedName.insert(0, '0');
        }

        return fixedName.toString();
    }

    /**
     * Returns a list of all BDJAppdata ready to be started by the Applicationmanager.
     * 
     * @param directory The current directory
     * @param serviceId id of the service
     * @return list of BDJAppdata
     */
    public Vector getBDJAppDataList(String directory, int serviceId) {
        return getAppDataList(directory, serviceId);
    }

    /**
     * Returns all playList names.
     * Uses the TableOfAccessiblePlayLists structure of the BDJO.
     * 
     * @return Returns all playList names.
     */
    public BDJPlayListData getBDJPlayListData() {
        TableOfAccessiblePlayLists tableOfAccessiblePlayLists = bdjo.getTableOfAccessiblePlayLists();
        return new BDJPlayListData(tableOfAccessiblePlayLists.isAccessToAllFlag(), tableOfAccessiblePlayLists
                .isAutostartFirstPlayListFlag(), tableOfAccessiblePlayLists.getListOfPlayListFileName());
    }

    /**
     * Returns the complete top level tableOfAccessiblePlayLists object.
     * 
     * @return the complete top level tableOfAccessiblePlayLists object.
     */
    public TableOfAccessiblePlayLists getTableOfAccessiblePlayLists() {
        return bdjo.getTableOfAccessiblePlayLists();
    }

    /**
     * Get the keys of interest
     * @return list of keys
     */
    public List getKeys() {
        return bdjo.getKeyInterestTable().getKeys();
    }

    /**
     * Return mask of the title search menu
     * @return boolean title search mask
     */
    public boolean getTitleSearchMask() {
        return bdjo.getTerminalInfo().isTitleSearchMask();
    }

    /**
     * return mask of the disc menu
     * @return the menuCallMask
     */
    public boolean getMenuCallMask() {
        return bdjo.getTerminalInfo().isMenuCallMask();
    }

    /**
     * Returns the default font file name.
     * 
     * @return the default font file name.
     */
    public String getDefaultFont() {
        return bdjo.getTerminalInfo().getDefaultFontFileName();
    }

    /**
     * Returns the default resolution (the default HAVi configuration ID).
     * 
     * @return the default resolution
     */
    public int getDefaultResolution() {
        return bdjo.getTerminalInfo().getDefaultHAViConfigurationId();
    }

	/**
	 * Returns a String array containing the language filtered filenames
	 * of the App cache.
	 * The filenames have a location and a name (path+filename).
	 * This assumes the image is located at: "/BDMV/JAR".
	 *
	 * @return a String[] with filenames
	 * @see AppCacheInfo
	 */
    public String[] getAppCacheList() {
        return getFilteredAppCacheList(bdjo.getAppCacheInfo());
    }

    //----- AppCacheList -----

    /*
     * Returns a String array based on entrylist which contains the filenames,
     * each prefixed with the JAR directory.
     * A language filter is applied: entries with the current language and
     * wildcard entries are returned; fallback entries only when no entry
     * with the current language precedes them.
     */
    String[] getFilteredAppCacheList(AppCacheInfo appCacheInfo) {
        // The array from getPlainFilteredAppCacheList is changed in place, so "00001.jar" becomes
        // JAR_DIR + "00001.jar".
        String[] filenames = getPlainFilteredAppCacheList(appCacheInfo);
        for (int i = 0; i < filenames.length; i++) {
            filenames[i] = JAR_DIR + filenames[i];
        }
        return filenames;
    }

    private String[] getPlainFilteredAppCacheList(AppCacheInfo appCacheInfo) {
        List tempEntries;
        List listOfEntries;
        int lang;
        boolean useFallback = true;

        // The value of PSR 18 is the current language, packed as "eng" is 0x656E67. Each entry's
        // language code is compared with it.
        lang = RegisterAccess.getInstance().getPSR(18);

        // first find entries with correct language and wildcards
        listOfEntries = appCacheInfo.getListOfEntries();
        tempEntries = new Vector();
        int listOfEntriesSize = listOfEntries.size();
        // Order matters. A fallback entry is dropped only when the last kept entry before it was a
        // current-language entry. useFallback starts true, and wildcard and fallback entries set
        // it back to true. Entries whose level matches nothing are skipped and leave the flag
        // unchanged.
        for (int i = 0; i < listOfEntriesSize; i++) {
            AppCacheInfoEntry e = (AppCacheInfoEntry) listOfEntries.get(i);
            // Entries rejected by isRelativeEntryName are skipped before they can change
            // useFallback.
            if (!isRelativeEntryName(e.getRefToName())) {
                continue;
            }
            // The code is turned into bytes with the platform default charset. Any length other
            // than 3 leaves level and code at 0. The level tells fallback and wildcard entries,
            // the code is the language packed as PSR 18 holds it.
            byte[] langbytes = e.getLanguageCode().getBytes();
            int level = 0;
            int code = 0;
            if (langbytes.length == 3) {
                level = (langbytes[0] << 2) | (langbytes[1] << 1) | langbytes[2];
                code = ((langbytes[0] & 0xFF) << 16) | ((langbytes[1] & 0xFF) << 8) | (langbytes[2] & 0xFF);
            }
            if (level == FALLBACK) {
                if (useFallback) {
                    tempEntries.add(e);
                }
                useFallback = true;
            } else if (level == WILDCARD) {
                tempEntries.add(e);
                useFallback = true;
            } else if (code == lang) {
                tempEntries.add(e);
                useFallback = false;
            }
        }

        // The array is sized to the kept entries, so every index is filled below.
        String[] filenames = new String[tempEntries.size()];
        // select the correct entries(filenames)
        int tempEntriesSize = tempEntries.size();
        for (int j = 0; j < tempEntriesSize; j++) {
            AppCacheInfoEntry e = (AppCacheInfoEntry) tempEntries.get(j);
            if (e.getEntryType() == 1) {
                // the entry names a jar without extension; a .jar extension is needed to locate it
                filenames[j] = e.getRefToName() + ".jar"; //$NON-NLS-1$
            } else {
                filenames[j] = e.getRefToName();
            }
        }
        return filenames;
    }

    /**
     * A name starting with "/" or containing ".." anywhere, even "a..b", is rejected with a
     * warning. A null name counts as relative.
     */
    private boolean isRelativeEntryName(String name) {
        if (name == null) {
            return true;
        }
        if (name.startsWith(SLASH)) {
            Log.warning(ENTNAME, "Slash used in appcacheinfo. Skipped"); //$NON-NLS-1$
            return false;
        }
        if (name.indexOf(DOTDOT) != -1) {
            Log.warning(ENTNAME, ".. used in appcacheinfo. Skipped"); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * fills the given lists with Path objects of the language filtered
     * App cache and of the File Access Info.
     * any filename of the App cache or the File Access Info which starts with "/" or which contains
     * a directory going up (..) is not filled and a warning is logged
     * 
     * @param dirList java.util.List which will be filled with Path objects
     * 		representing BDMV directories
     * @param jarList a List which will be filled with JAR files (Path objects)
     */
    public void getFilesAndDirectories(List dirList, List jarList) {
        // Uses the list without JAR_DIR, because these paths are resolved under the root VFS with
        // the relative prefix "BDMV/JAR/".
        String[] filenames = getPlainFilteredAppCacheList(bdjo.getAppCacheInfo());

        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            // Type 1 entries always end in ".jar" at this point. Other entries go to jarList only
            // if their own name ends in ".jar".
            if (filename.endsWith(".jar")) { //$NON-NLS-1$
                jarList.add(PathFactory.getPath(PathFactory.getRootVfs(),
                        "BDMV/JAR/" + filename)); //$NON-NLS-1$
            } else {
                dirList.add(PathFactory.getPath(PathFactory.getRootVfs(),
                        "BDMV/JAR/" + filename)); //$NON-NLS-1$
            }
        }

        FileAccessInfo fileAccessInfo = bdjo.getFileAccessInfo();
        // Paths are separated by ';'. StringTokenizer skips empty tokens, so "a;;b" gives only "a"
        // and "b". These paths are resolved from the VFS root, not the JAR directory.
        StringTokenizer st = new StringTokenizer(fileAccessInfo.getDirectoryPaths(), ";"); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            String filename = st.nextToken();
            // The same rules as isRelativeEntryName, applied to the file access paths.
            if (filename.startsWith(SLASH)) {
                Log.warning(ENTNAME, "Slash used in fileaccessinfo. Skipped"); //$NON-NLS-1$
            } else if (filename.indexOf(DOTDOT) != -1) {
                Log.warning(ENTNAME, ".. used inf fileaccessinfo. Skipped"); //$NON-NLS-1$
            } else {
                dirList.add(PathFactory.getPath(PathFactory.getRootVfs(), filename));
            }
        }
    }

    //----- Internal -----

    private void readBDJObject(String fileLocation) throws IOException, BDJOParseException {
        // The file stream is closed in finally, even when bdjo.read throws. The wrapping stream is
        // not closed on its own.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileLocation);
            UnsignedByteEnabledInputStream is = new UnsignedByteEnabledInputStream(fis);
            bdjo.read(is);
        } finally {
            if (fis != null) {
                fis.close();	
            }		
        }
    }

    /**
     * Splits the classpath extension into its parts.
     * @param classPath When given resources have to be included in searchPath
     * when loading classes these are added as extensions to the searchpath to be 
     * added to the loader. Otherwise there would be a classnotfoundexception 
     * thrown when the object was loaded from this loader
     * @return the extention paths
     */
    private String[] getClassPathExtention(String classPath) {
        String[] classpathExt;

        // A null extension gives an empty array, not null.
        if (classPath == null) {
            classpathExt = new String[0];
        } else {
            // countTokens sizes the array exactly. Empty parts are dropped, so "a;;b" gives {"a",
            // "b"}.
            StringTokenizer st = new StringTokenizer(classPath, ";"); //$NON-NLS-1$
            classpathExt = new String[st.countTokens()];
            int count = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                classpathExt[count] = token;

                count++;
            }
        }
        return classpathExt;
    }

    private Vector getAppDataList(String directory, int serviceId) {
        Vector appData = new Vector();

        // Only entries whose ApplicationInfo and ApplicationDescriptor both report isSupported are
        // turned into BDJAppData. Others are skipped without a log.
        int size = bdjo.getApplicationManagementTable().getListOfApplications().size();
        for (int i = 0; i < size; i++) {
            boolean b = false;

            ApplicationInfo appInfo = (ApplicationInfo) bdjo.getApplicationManagementTable()
                    .getListOfApplications().elementAt(i);

            if (appInfo.isSupported()) {
                b = true;
            }

            if (b) {
                final int appId = appInfo.getApplicationId();
                final int orgId = appInfo.getOrganizationId();

                ApplicationDescriptor appDesc = appInfo.getAppDescriptor();
                boolean c = false;
                if (appDesc.isSupported()) {
                    c = true;
                }

                if (c) {
                    final String baseDirectory = appDesc.getBaseDirectory();
                    final String classPathExtension = appDesc.getClasspathExtension();

                    // class path for the loader, including the classPathExtension
                    final String classPathForLoader = BDJEnv.getAbsoluteClassPaths(baseDirectory,
                            classPathExtension);
                    Log.debug(ENTNAME, "Basedir= " + baseDirectory + ", Classpath=" + classPathExtension); //$NON-NLS-1$ //$NON-NLS-2$
                    Log.debug(ENTNAME, "cp=" + classPathForLoader); //$NON-NLS-1$

                    final String initialClassName = appInfo.getAppDescriptor().getInitialClassName();

                    int size1 = appDesc.getListOfParameters().size();
                    String[] params = new String[size1];
                    for (int e = 0; e < size1; e++) {
                        params[e] = (String) appDesc.getListOfParameters().elementAt(e);
                    }

                    AppIconImpl appIcon = null;
                    if (appDesc.getApplicationIconLocator() != null) {
                        if (!"".equals(appDesc.getApplicationIconLocator().trim())) { //$NON-NLS-1$
                            try {
                                String iconFormat = "bd://JAR:" + baseDirectory + SLASH + appDesc.getApplicationIconLocator(); //$NON-NLS-1$
                                BDLocator iconLocator = new BDLocator(iconFormat);
                                Log.debug(ENTNAME, "Icon locator form=" + iconFormat + ", result=" + iconLocator); //$NON-NLS-1$ //$NON-NLS-2$
                                appIcon = new AppIconImpl(iconLocator, makeBitSet(appDesc.getApplicationIconFlags()));
                            } catch (InvalidLocatorException e) {
                                Log.warning(ENTNAME, "Invalid icon locator :" + //$NON-NLS-1$
                                        appDesc.getApplicationIconLocator());
                                appIcon = null;
                            }
                        }
                    }

                    BDLocator serviceLocator = null;
                    String locator = null;
                    try {
                        locator = "bd://" + directory + "." + Integer.toHexString(serviceId); //$NON-NLS-1$ //$NON-NLS-2$
                        locator = locator.trim();
                        serviceLocator = new BDLocator(locator);
                        Log.debug(ENTNAME, "Service locator = " + serviceLocator); //$NON-NLS-1$
                    } catch (InvalidLocatorException e) {
                        Log.error(ENTNAME, e, "Invalid service locator " + locator); //$NON-NLS-1$
                    }

                    // Only control code 1 means autostart. The same test is passed again to
                    // BDJAppData.
                    boolean autostart = (appInfo.getApplicationControlCode() == 1);
                    // True for any binding value other than 0 and 1.
                    boolean serviceBoundFlag = !((appDesc.getApplicationBinding() == 0) || (appDesc
                            .getApplicationBinding() == 1));

                    AppID appId1 = new AppID(orgId, appId);

                    // Stays false when the profile list is empty or no profile is supported.
                    boolean startable = false;
                    Iterator iter = appDesc.getListOfApplicationProfiles().iterator();
                    while (iter.hasNext()) {
                        ApplicationProfile profile = (ApplicationProfile) iter.next();
                        if (profile.isSupported()) {
                            startable = true;
                            break;
                        }
                    }

                    Log.debug(ENTNAME, "Application appId=" + appId1 + " found. ServiceBound =" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + serviceBoundFlag + ", autostart=" + autostart //$NON-NLS-1$
                            + ", startable=" + startable); //$NON-NLS-1$

                    // "binding != 0" is passed as its own flag, separate from serviceBoundFlag.
                    // Binding 1 gives true here and false for serviceBoundFlag.
                    AppAttributesImpl appAttributes = new AppAttributesImpl(appId1, appDesc
                            .getListOfApplicationNames(), appDesc.getListOfApplicationLanguageCodes(), appIcon,
                            appDesc.getApplicationBinding() != 0, serviceBoundFlag, appDesc
                                    .getApplicationPriority(), appDesc.getListOfApplicationProfiles(),
                            serviceLocator, startable, appDesc.getVisibility() != 0, params, baseDirectory,
                            getClassPathExtention(classPathExtension));

                    BDJAppData bdjAppData = new BDJAppData(appAttributes, classPathForLoader, initialClassName,
                            baseDirectory, appInfo.getApplicationControlCode() == 1);
                    appData.add(bdjAppData);

                }
            }
        }

        return appData;
    }

    /**
     * Returns vector of strings of the mountable jars
     * @return vector of strings of the mountable jars
     */
    public List getMountableJars() {
        // Unlike the app cache list, this uses no language filter and adds no ".jar". It returns
        // the raw names of relative type 1 entries.
        List mountableJars = new Vector();
        List listOfEntries = bdjo.getAppCacheInfo().getListOfEntries();
        int size = listOfEntries.size();
        for (int i = 0; i < size; i++) {
            AppCacheInfoEntry entry = (AppCacheInfoEntry) listOfEntries.get(i);
            if (entry.getEntryType() == 1 && isRelativeEntryName(entry.getRefToName())) {
                mountableJars.add(entry.getRefToName());
            }
        }

        return mountableJars;
    }

    /**
     * Only the lowest 16 bits are copied, so flags 0x0005 sets bits 0 and 2. Higher bits are
     * ignored.
     */
    private BitSet makeBitSet(int flags) {
        BitSet bs = new BitSet(16);
        for (int i = 0; i < 16; i++) {
            int shift = (flags >> i) & 1;
            if (shift != 0) { // concsidering only just one bit.
                bs.set(i);
            }
        }
        return bs;
    }

    /**
     * Returns the default HAVi configuration ID.
     * @return the default HAVi configuration ID.
     */
    public int getDefaultHAViConfigurationId() {
        // Returns the same value as getDefaultResolution.
        return bdjo.getTerminalInfo().getDefaultHAViConfigurationId();
    }

    /**
     * returns true if there is a disc unbound Xlet
     * @return true if there is a disc unbound Xlet otherwise false
     */
    public boolean hasDiscUnboundXlet() {
        // Returns at the first supported application with a supported descriptor and binding 0.
        // This is the same test that makes the "binding != 0" flag false in getAppDataList.
        int size = bdjo.getApplicationManagementTable().getListOfApplications().size();
        for (int i = 0; i < size; i++) {
            boolean b = false;

            ApplicationInfo appInfo = (ApplicationInfo) bdjo.getApplicationManagementTable()
                    .getListOfApplications().elementAt(i);

            if (appInfo.isSupported()) {
                b = true;
            }

            if (b) {
                ApplicationDescriptor appDesc = appInfo.getAppDescriptor();
                boolean c = false;
                if (appDesc.isSupported()) {
                    c = true;
                }
                if (c) {
                    if (false == (appDesc.getApplicationBinding() != 0)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }
}
