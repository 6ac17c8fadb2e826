/*
 * Immutable pair of organisation and application ids; equality and hashing both use the two
 * values.
 */
package org.dvb.application;

/** Identifies an application by organisation and application id. */
public class AppID {
    private final int oid;
    private final int aid;

    public AppID(int oid, int aid) {
        this.oid = oid;
        this.aid = aid;
    }

    public int getOID() {
        return oid;
    }

    public int getAID() {
        return aid;
    }

    public boolean equals(Object o) {
        return o instanceof AppID && ((AppID) o).oid == oid && ((AppID) o).aid == aid;
    }

    public int hashCode() {
        // Weighting oid by 65537 separates swapped pairs: oid 1, aid 0 hashes to 65537, while oid
        // 0, aid 1 hashes to 1.
        return oid * 65537 + aid;
    }

    public String toString() {
        // Unpadded lowercase hex: oid 16, aid 16385 prints "10.4001"; a negative id prints as
        // eight digits, e.g. -1 as "ffffffff".
        return Integer.toHexString(oid) + "." + Integer.toHexString(aid);
    }
}
