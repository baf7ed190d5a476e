/*
 * Orders version strings by their numeric parts, after normalizing null, empty or
 * case-insensitively "snapshot" versions to 99.99.99.
 */
package com.dalralix.dds2.greed.gui.util;

import com.dalralix.dds2.greed.util.ObjectUtils;

import java.util.Comparator;

/**
 * Version strings comparator; snapshot and empty versions are treated as the highest version.
 */

public class VersionComparator implements Comparator<String> {

    private static final String SNAPSHOT = "snapshot";

    public static final VersionComparator INSTANCE = new VersionComparator();

    @Override
    public int compare(String v1, String v2) {
        v1 = normalize(v1);
        v2 = normalize(v2);

        if("99.99.99".equals(v1) && "99.99.99".equals(v2)) {
            return -1;
        }

        long[] ns1 = parse(v1);
        long[] ns2 = parse(v2);

        // Parts are compared left to right: "1.10.0" vs "1.9.5" parse to [0,1,10,0] and [0,1,9,5],
        // and compare gives 1 at index 2.
        for(int i = 0; i < ns1.length && i < ns2.length; i++)
            if(ns1[i] != ns2[i]) {
                return ns2[i] < ns1[i] ? 1 : -1;
            }

        // When the common prefix is equal, the longer version is greater: "1.2" vs "1.2.1" gives
        // -1.
        return ns1.length - ns2.length;
    }

    /**
     * Any run of non-digits separates parts, and split drops trailing empty strings: "v2-rc3"
     * becomes "0_v2-rc3" and parses to [0,2,3].
     */
    private static long[] parse(String version) {
        // the "0_" prefix keeps a leading non-digit from producing an empty first element
        String[] ns = ("0_" + version).split("\\D+");
        long[] res = new long[ns.length];
        for(int i = 0; i < ns.length; i++)
            res[i] = Long.parseLong(ns[i]);
        return res;
    }

    public String normalize(String version) {
        if(isSnapshot(version))
            version = "99.99.99";
        return version;
    }

    public boolean isSnapshot(String version) {
        return ObjectUtils.isNullOrEmpty(version) || version.toLowerCase().contains(SNAPSHOT);
    }
}
