package org.dvb.user;

/**
 * The values of a preference an application can use; reading through a facility keeps only these.
 */
public class Facility {

    private String name;
    private String[] values;

    public Facility(String preference, String value) {
        this(preference, new String[] { value });
    }

    public Facility(String preference, String[] values) {
        this.name = preference;
        this.values = (String[]) values.clone();
    }

    String getName() {
        return name;
    }

    String[] getValues() {
        return (String[]) values.clone();
    }
}
