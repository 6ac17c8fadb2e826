package org.dvb.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.philips.bluray.security.BDJPolicy;
import firmware.Firmware;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserPreferenceManagerTest {

    private final UserPreferenceManager manager = UserPreferenceManager.getInstance();

    @BeforeClass
    public static void trustTheStack() {
        Firmware.printed();
        BDJPolicy.install();
    }

    private GeneralPreference read(String name) {
        GeneralPreference p = new GeneralPreference(name);
        manager.read(p);
        return p;
    }

    private void write(String name, String[] values) throws Exception {
        GeneralPreference p = new GeneralPreference(name);
        p.add(values);
        manager.write(p);
    }

    @Test
    public void writtenValuesAreReadBackFromTheFirmwaresRegistersAndListenersAreTold() throws Exception {
        final List told = new ArrayList();
        manager.addUserPreferenceChangeListener(new UserPreferenceChangeListener() {
            public void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent e) {
                told.add(e.getName());
            }
        });
        assertEquals("eng", read("User Language").getMostFavourite());
        write("User Language", new String[] { "fra" });
        write("User Name", new String[] { "Ann", "Bo" });
        write("Country Code", new String[] { "\u00e9" });
        assertEquals("fra", read("User Language").getMostFavourite());
        Firmware.command("psr 18");
        assertEquals(true, Firmware.await("psr 18 = 6713953", 1000));
        assertArrayEquals(new String[] { "Ann", "Bo" }, read("User Name").getFavourites());
        assertEquals("\u00e9", read("Country Code").getMostFavourite());
        Thread.sleep(200);
        assertEquals("[User Language, User Name, Country Code]", told.toString());
    }

    @Test
    public void aRegisterValueReplacesTheValuesThePreferenceHeld() throws Exception {
        GeneralPreference p = new GeneralPreference("Country Code");
        p.add(new String[] { "xx", "yy" });
        manager.read(p);
        assertArrayEquals(read("Country Code").getFavourites(), p.getFavourites());
    }

    @Test
    public void aRestrictedNameIsRefusedWithoutThePermission() throws Exception {
        AccessControlContext none = new AccessControlContext(new ProtectionDomain[] { new ProtectionDomain(null,
                new Permissions()) });
        Object result = AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                read("User Language");
                try {
                    read("User Name");
                    return "read";
                } catch (SecurityException e) {
                    return "refused";
                }
            }
        }, none);
        assertEquals("refused", result);
    }

    @Test
    public void aFacilityKeepsOnlyItsOwnValues() throws Exception {
        write("User Address", new String[] { "a", "b", "c" });
        GeneralPreference p = new GeneralPreference("User Address");
        manager.read(p, new Facility("User Address", new String[] { "c", "a", "z" }));
        assertArrayEquals(new String[] { "a", "c" }, p.getFavourites());
        manager.read(p, new Facility("User Name", "a"));
        assertEquals(0, p.getFavourites().length);
    }

    @Test(expected = UnsupportedPreferenceException.class)
    public void anUnknownNameCannotBeWritten() throws Exception {
        write("Shoe Size", new String[] { "9" });
    }
}
