package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds the information of element 'application_descriptor' that is part of the
 * application_info element of the Application Management Table (AMT) table.
 */
public class ApplicationDescriptor {

    /** Number of bytes in header. */
    private static final int NUM_BYTES_HEADER = 12;

    /** String that represents UTF-8 encoding. */
    private static final String UTF_8_ENCODING = "UTF-8";

    /** Binding mask. */
    private static final short BINDING_MASK = 0xC0; // bitmask 1100 0000

    /** Visibility mask. */
    private static final short VISIBILITY_MASK = 0x30; // bitmask 0011 0000

    /** Number of values a byte can hold. */
    private static final int BYTE_SIZE = 0x100;

    // -------------------------------------------------------------------------
    // AMT - application_descriptor attributes follow.
    // -------------------------------------------------------------------------

    /** Tag identifier. */
    private short descriptorTag;

    /** Length of this object. */
    private long descriptorLength;

    /** List of ApplicationProfile objects. */
    private Vector listOfApplicationProfiles;

    /** Application priority. */
    private short applicationPriority;

    /** Indicates the binding between an application and the BDMV. */
    private byte applicationBinding;

    /** Indicates the visiblity of this object for the BD User. */
    private byte visibility;

    /** List of application names. */
    private Vector listOfApplicationNames;

    /** List of language codes. */
    private Vector listOfApplicationLanguageCodes;

    /** URI of the icon file. */
    private String applicationIconLocator;

    /** Application icon flags. */
    private int applicationIconFlags;

    /** Indicates the root of the directory tree that contains the application. */
    private String baseDirectory;

    /**
     * The classpath extension path, relative from the current base directory.
     */
    private String classpathExtension;

    /** The fully qualified name of the initial class. */
    private String initialClassName;

    /** List of parameters of the java application. */
    private Vector listOfParameters;

    /** The string that represents the fully qualified name of this classs. */
    private final String ENTNAME = getClass().getName();

    /**
     * Returns applicationBinding.
     * @return the applicationBinding.
     */
    public byte getApplicationBinding() {
        return applicationBinding;
    }

    /**
     * Returns the applicationIconFlags.
     * @return the applicationIconFlags.
     */
    public int getApplicationIconFlags() {
        return applicationIconFlags;
    }

    /**
     * Returns applicationIconLocator.
     * @return the applicationIconLocator.
     */
    public String getApplicationIconLocator() {
        return applicationIconLocator;
    }

    /**
     * Returns the applicationPriority.
     * @return the applicationPriority.
     */
    public short getApplicationPriority() {
        return applicationPriority;
    }

    /**
     * Returns the baseDirectory.
     * @return the baseDirectory.
     */
    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * Returns the classpathExtension.
     * @return the classpathExtension.
     */
    public String getClasspathExtension() {
        return classpathExtension;
    }

    /**
     * Returns the initialClassName.
     * @return the initialClassName.
     */
    public String getInitialClassName() {
        return initialClassName;
    }

    /**
     * Returns the listOfApplicationLanguageCodes.
     * @return the listOfApplicationLanguageCodes.
     */
    public Vector getListOfApplicationLanguageCodes() {
        return listOfApplicationLanguageCodes;
    }

    /**
     * Returns the listOfApplicationNames.
     * @return the listOfApplicationNames.
     */
    public Vector getListOfApplicationNames() {
        return listOfApplicationNames;
    }

    /**
     * Returns the supported entries of listOfApplicationProfiles.
     * @return the supported application profiles.
     */
    public Vector getListOfApplicationProfiles() {
        Vector supportedprofiles = new Vector();
        // Must be called after read(), because the profile list is null before that. Each call
        // builds a new Vector holding only the profiles whose isSupported() is true.
        for (Iterator iterator = listOfApplicationProfiles.iterator(); iterator.hasNext();) {
            ApplicationProfile profile = (ApplicationProfile) iterator.next();
            if (profile.isSupported()) {
                supportedprofiles.addElement(profile);
            }
        }
        return supportedprofiles;
    }

    /**
     * Returns the listOfParameters.
     * @return the listOfParameters.
     */
    public Vector getListOfParameters() {
        return listOfParameters;
    }

    /**
     * Returns the visibility.
     * @return the visibility.
     */
    public byte getVisibility() {
        return visibility;
    }

    /**
     * Read the application descriptor information of the Application Management
     * Table (AMT).
     * @param input input stream with data of stored values.
     * @throws IOException when an IO error occurs.
     * @throws BDJOParseException when BD-Java related related parse problems occur.
     */
    public void read(final UnsignedByteEnabledInputStream input) throws IOException, BDJOParseException {
        // isValid() requires the tag to be 0.
        descriptorTag = input.readUnsignedByte();
        input.readUnsignedByte(); // skip reserved
        descriptorLength = input.readUnsignedInt32();
        // The tag, reserved byte, length and these 4 reserved bytes are 10 of the 12 header bytes.
        // The 2-byte profile-count word read next is the rest.
        input.readUnsignedInt32(); // skip reserved

        // Reads the application profiles & version
        readVersionAndProfile(input);

        applicationPriority = input.readUnsignedByte();
        short bindingAndVisibility = input.readUnsignedByte();
        // Binding is bits 7-6 and visibility is bits 5-4, and the low 4 bits are dropped. For
        // example, 0xD0 (1101 0000) gives binding 3 and visibility 1.
        applicationBinding = Check.convertUnsignedIntToByte((bindingAndVisibility & BINDING_MASK) >> 6);
        visibility = Check.convertUnsignedIntToByte((bindingAndVisibility & VISIBILITY_MASK) >> 4);

        // Read applicationNames & applicationLanguageCodes
        readNameLanguage(input);

        readIcon(input);

        // Read the directory structure
        short baseDirectoryLength = 0;
        baseDirectoryLength = input.readUnsignedByte(); // base directory length
        byte[] baseDirectoryArray = new byte[baseDirectoryLength];
        input.read(baseDirectoryArray);
        baseDirectory = new String(baseDirectoryArray, UTF_8_ENCODING);
        // Skip a padding byte if needed
        if (baseDirectoryLength % 2 == 0) {
            // A length byte plus an even number of data bytes is an odd count, so one pad byte
            // keeps the field 2-byte aligned. For example, 6 characters take 1 + 6 + 1 = 8 bytes.
            input.readUnsignedByte();
        }

        // Class path extension
        short classpathExtensionLength = 0;
        classpathExtensionLength = input.readUnsignedByte();
        // A zero length leaves classpathExtension null rather than empty. Zero is even, so the pad
        // byte is still read.
        if (classpathExtensionLength > 0) {
            byte[] classpathExtensionArray = new byte[classpathExtensionLength];
            input.read(classpathExtensionArray);
            classpathExtension = new String(classpathExtensionArray, UTF_8_ENCODING);
        }
        // Skip a padding byte if needed
        if (classpathExtensionLength % 2 == 0) {
            input.readUnsignedByte();
        }

        // Initial class name
        short initialClassNameLength = 0;
        initialClassNameLength = input.readUnsignedByte();
        byte[] initialClassNameArray = new byte[initialClassNameLength];
        input.read(initialClassNameArray);
        initialClassName = new String(initialClassNameArray, UTF_8_ENCODING);
        // Skip a padding byte if needed
        if (initialClassNameLength % 2 == 0) {
            input.readUnsignedByte();
        }

        // Read the parameters length, and set the limit
        listOfParameters = new Vector();
        short parametersLength = 0;
        parametersLength = input.readUnsignedByte();
        // parameters_length covers each parameter's own length byte plus its data. For example,
        // "ab" and "c" give (1 + 2) + (1 + 1) = 5. If a parameter runs past the total, the loop
        // stops after reading it.
        int total = parametersLength;
        while (total > 0) {
            short parameterLength;
            parameterLength = input.readUnsignedByte();
            total -= (1 + parameterLength);
            byte[] parameterArray = new byte[parameterLength];
            input.read(parameterArray);
            String parameter = new String(parameterArray, UTF_8_ENCODING);
            listOfParameters.add(parameter);
        }
        // Skip a padding byte if needed
        if (parametersLength % 2 == 0) {
            // This follows the same alignment rule as the other fields with a one-byte length.
            input.readUnsignedByte();
        }

        // Check this object.
        if (!isValid()) {
            // An invalid descriptor is reported as IOException. An encoding failure inside
            // isValid() surfaces as BDJOParseException instead.
            throw new IOException("Error parsing ApplicationDescriptor");
        }
    }

    /**
     * Reads the application icon.
     * @param input input stream with data of stored values.
     * @throws IOException when an IO error occurs.
     */
    private void readIcon(final UnsignedByteEnabledInputStream input) throws IOException {
        short applicationIconLocatorLength = 0;
        applicationIconLocatorLength = input.readUnsignedByte(); // Icon locator length
        // A zero length leaves applicationIconLocator null, and size() then adds no locator bytes.
        if (applicationIconLocatorLength > 0) {
            byte[] applicationIconLocatorArray = new byte[applicationIconLocatorLength];
            input.read(applicationIconLocatorArray);
            applicationIconLocator = new String(applicationIconLocatorArray, UTF_8_ENCODING);
        }
        // Skip a padding byte if needed
        if (applicationIconLocatorLength % 2 == 0) {
            input.readUnsignedByte();
        }
        // The flags come after the locator padding, so the padding must be consumed first.
        applicationIconFlags = input.readUnsignedInt16();
    }

    /**
     * Read the applicationProfiles number and data.
     * @param input input stream with data of stored values.
     * @throws IOException when an IO error occurs.
     */
    private void readVersionAndProfile(final UnsignedByteEnabledInputStream input) throws IOException {
        // The profile count is the top 4 bits of a 16-bit word, so 0x2000 gives 2 profiles. The
        // lower 12 bits are discarded.
        byte applicationProfilesCount = Check.convertUnsignedIntToByte(input.readUnsignedInt16() >> 12);

        if (applicationProfilesCount < 0) {
            Log.debug(ENTNAME, "applicationProfilesCount is a negative number.");
        }

        listOfApplicationProfiles = new Vector(applicationProfilesCount);
        for (int i = 0; i < applicationProfilesCount; i++) {
            // Each profile is 6 bytes: a 2-byte code, three version bytes and one reserved byte.
            // This matches the 6 bytes per profile counted in size().
            int applicationProfile = input.readUnsignedInt16();
            short versionA = input.readUnsignedByte();
            short versionB = input.readUnsignedByte();
            short versionC = input.readUnsignedByte();
            input.readUnsignedByte(); // skip reserved
            ApplicationProfile applicationProfileobj = new ApplicationProfile(applicationProfile, versionA, versionB,
                versionC);
            listOfApplicationProfiles.add(applicationProfileobj);
        }
    }

    /**
     * Read the vectors with name and language of the application.
     * @param input input stream with data of stored values.
     * @throws IOException when an IO error occurs.
     */
    private void readNameLanguage(final UnsignedByteEnabledInputStream input) throws IOException {
        int applicationNamesLength = input.readUnsignedInt16();

        int remainingLength = applicationNamesLength;
        byte[] applicationLanguageCode = new byte[3];
        listOfApplicationLanguageCodes = new Vector();
        listOfApplicationNames = new Vector();

        while (remainingLength > 0) {
            // at least 3 bytes are needed for the language code, else the
            // data is incorrect.
            if (remainingLength < 3) {
                // Fewer than 3 remaining bytes cannot hold a language code.
                throw new IOException("Not enough data for application_descriptor");
            }
            input.read(applicationLanguageCode);
            remainingLength -= 3;
            listOfApplicationLanguageCodes.add(new String(applicationLanguageCode));

            short applicationNameLength = input.readUnsignedByte();
            remainingLength--;

            byte[] applicationName = new byte[applicationNameLength];
            input.read(applicationName);
            remainingLength -= applicationNameLength;
            listOfApplicationNames.add(new String(applicationName, UTF_8_ENCODING));
        }
        // Skip a padding byte if needed
        if (applicationNamesLength % 2 != 0) {
            // Here the length field is 2 bytes, so padding is needed when the data length is odd.
            // For example, 7 bytes take 2 + 7 + 1 = 10.
            input.readUnsignedByte();
        }
    }

    /**
     * Returns the length of 'this object' in bytes according to the BDMV-specification.
     * @return the length of 'this object' in bytes according to the BDMV-specification.
     * @throws BDJOParseException if a format problem was found in the Application Management Table (AMT).
     */
    public int size() throws BDJOParseException {
        try {
            // Before each variable field the running total is even. Rounding it up to even
            // therefore adds a byte exactly when read() consumes a padding byte.
            int length = NUM_BYTES_HEADER;

            // Get the applicationProfiles size
            if (listOfApplicationProfiles != null) {
                // 6 bytes: 2 bytes for application_profile_code + 4 bytes
                // for
                // application_profile_version
                length += listOfApplicationProfiles.size() * 6;
            }
            // 1 byte application priority + 1 byte binding and visibility
            length += 2;
            // Get the applicationNames size
            length += 2; // 2 bytes application names length
            if (listOfApplicationNames != null) {
                // 4 bytes: 3 bytes language code + 1 byte
                // application_name_length + n bytes for
                // application_name
                length += calculateSizeOfApplicationName();
            }
            // Application name padding
            if (length % 2 != 0) {
                length++;
            }
            // Get the application icon locator size
            length += 1; // 1 byte
            if (applicationIconLocator != null) {
                 // length's are specified in (n-bytes)
                length += applicationIconLocator.getBytes(UTF_8_ENCODING).length;
            }
            // application icon padding
            if (length % 2 != 0) {
                length++;
            }
            // 2 bytes for "application_icon_flags"
            length += 2;
            // Get the directory size
            length += 1; // 1 byte for bdjo_directory_length // byte count in
            // directory string
            length += baseDirectory.getBytes(UTF_8_ENCODING).length; // base_directory
            // padding
            if (length % 2 != 0) {
                length++;
            }
            // Get the classpath size
            length += 1; // classpath_extension_length
            if (classpathExtension != null) {
                length += classpathExtension.getBytes(UTF_8_ENCODING).length;
            }
            // classpath padding
            if (length % 2 != 0) {
                length++;
            }
            // Get the initial class file size
            length += 1; // initial_class_length
            // read() always sets baseDirectory and initialClassName, possibly to empty strings, so
            // they are used here without a null check.
            length += initialClassName.getBytes(UTF_8_ENCODING).length;
            // initial class padding
            if (length % 2 != 0) {
                length++;
            }
            // Get the parameters size
            length += 1; // parameters_length
            if (listOfParameters != null) {
                length += calculateSizeOfParameters();
            }
            // parameters padding
            if (length % 2 != 0) {
                length++;
            }
            return length;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support.
            throw new BDJOParseException("Error in format: " + e.getMessage());
        }
    }

    /**
     * Returns the size of the Application Names  in bytes according to the BD-specification.
     * 3 bytes for the language code
     * 1 byte for  application_name_length
       n bytes for application_name
     * @return the size of the Application Names in bytes according to the BD-specification.
     * @throws UnsupportedEncodingException  in case the character encoding UTF-8 is not valid.
     */
    private int calculateSizeOfApplicationName() throws UnsupportedEncodingException {
        int length = 0;
        if (listOfApplicationNames != null) {
            for (Iterator iterator = listOfApplicationNames.iterator(); iterator.hasNext();) {
                // 4 bytes: 3 bytes language code + 1 byte application name length
                final int languageCodeAndLength = 3 + 1;
                String name = (String) iterator.next();

                length += (languageCodeAndLength + name.getBytes(UTF_8_ENCODING).length);

            }
        }
        return length;
    }

    /**
     * Returns the size of the Application parameters in bytes according to the BD-specification.
       1 byte for parameter_length
       n bytes for the parameter string
     * @return the size of the Application parameters in bytes according to the BD-specification.
     * @throws UnsupportedEncodingException  in case the character encoding UTF-8 is not valid.
     */
    private int calculateSizeOfParameters() throws UnsupportedEncodingException {
        int length = 0;
        if (listOfParameters != null) {
            for (Iterator iterator = listOfParameters.iterator(); iterator.hasNext();) {
                String parameter = (String) iterator.next();
                // 1 byte for field "Parameter length"
                length += (1 + parameter.getBytes(UTF_8_ENCODING).length);
            }
        }
        return length;
    }

    /**
     * Check if this object is valid according to the BDMV-specification.
     * @return <code>true</code> this object is valid; <code>false</code>
     *         otherwise.
     * @throws BDJOParseException if a format problem was found in the Application Management Table (AMT).
     */
    private boolean isValid() throws BDJOParseException {

        boolean valid = true;

        try {
            /*
             * Check the size of:
             * 1. the applicationProfiles
             * 2. the list with paramters
             */
            checkProfiles();
            checkParameters();

            // descriptorLength leaves out the tag byte, the reserved byte and its own 4 bytes, so
            // it must equal size() - 6. A descriptor with no profiles, names or parameters and
            // empty strings has size() 28, so the field must be 22.
            int totalSize = size();
            // Check tag and the length of the descriptor
            if (descriptorLength != (totalSize - 2 - 4) || descriptorTag != 0) {
                Log.debug(ENTNAME, "descriptor is not correct");
                // A bad tag or length only clears the flag. The name and directory checks below
                // still run and can log.
                valid = false;
            }

            // Check nameLength and language codes.
            if (!isValidNameLanguage()) {
                return false;
            }

            // Check classPath, className and base directories.
            if (!isValidClassesDirectories()) {
                return false;
            }

        } catch (UnsupportedEncodingException e) {
            throw new BDJOParseException("Error in format :" + e.getMessage());
        }

        return valid;
    }

    /**
     * Walks through the list of parameters.
     */
    private void checkParameters() {
        // Check amount of parameters
        if (listOfParameters != null) {
            final int numberOfParameters = listOfParameters.size();
            for (int i = 0; i < numberOfParameters; i++) {
            }
        }
    }

    /**
     * Walks through the list of Application Profiles.
     */
    private void checkProfiles() {
        // Check amount of profiles
        if (listOfApplicationProfiles != null) {
            final int numberOfApplicationProfiles = listOfApplicationProfiles.size();
            for (int i = 0; i < numberOfApplicationProfiles; i++) {
                listOfApplicationProfiles.elementAt(i);
            }
        }
    }

    /**
     * Checks that no application language code is empty.
     * @return <code>true</code> if all language codes are non-empty. When this
     *         method returns <code>false</code>, the class has an illegal state.
     */
    private boolean isValidNameLanguage() {
        // Check the language codes
        if (listOfApplicationLanguageCodes != null) {
            final int numberOfLanguageCodes = listOfApplicationLanguageCodes.size();
            for (int i = 0; i < numberOfLanguageCodes; i++) {
                String languageCode = (String) listOfApplicationLanguageCodes.elementAt(i);
                if (languageCode.length() == 0) {
                    Log.debug(ENTNAME, "applicationLanguageCode length is 0.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the base directory.
     * @return <code>true</code> if the base directory is set. When this
     *         method returns <code>false</code>, the class has an illegal
     *         state.
     * @throws UnsupportedEncodingException  in case the character encoding UTF-8 is not valid.
     */
    private boolean isValidClassesDirectories() throws UnsupportedEncodingException {

        // Check Base Directory
        if (baseDirectory == null) {
            // After read() this field is never null, so it fails only when the object has not been
            // read.
            Log.debug(ENTNAME, "baseDirectory is incorrect");
            return false;
        }

        return true;
    }

    /**
     * Checks whether the applicationBinding field holds a supported value (0, 1 or 3).
     * @return true if the value of the applicationBinding field is valid.
     */
    public boolean isSupported() {

        // Binding is a 2-bit value, so 2 is the only value rejected. For example, a binding byte
        // of 0x80 gives 2 and fails here.
        if (this.applicationBinding != 1 && this.applicationBinding != 0
            && this.applicationBinding != 3) {
            Log.debug(ENTNAME, "applicationBinding has an incorrect value :" + this.applicationBinding);
            return false;
        }

        return true;
    }

}
