/*
 * Compares dotted three-part version strings numerically. Version.parseVersion turns "a.b.c" into
 * three ints; compare orders versions part by part and places null below any version.
 */
package com.zalbevia.teacher.utils;

public class VersionUtils {

    public static class Version {

        private int code1;
        private int code2;
        private int code3;

        /**
         * Null input, or anything other than exactly three parts, gives 0.0.0; "1.2" gives 0.0.0.
         * Because split keeps trailing empty parts, "1.2." has three parts, and Integer.parseInt
         * then throws NumberFormatException on the empty or non-numeric part, which reaches the
         * caller.
         */
        public static Version parseVersion(String sver) {
            Version ver = new Version();
            ver.code1 = 0;
            ver.code2 = 0;
            ver.code3 = 0;
            if (sver == null) {
                return ver;
            }
            String[] vs = sver.split("\\.", -1);
            if (vs.length != 3) {
                return ver;
            }

            ver.code1 = Integer.parseInt(vs[0]);
            ver.code2 = Integer.parseInt(vs[1]);
            ver.code3 = Integer.parseInt(vs[2]);

            return ver;
        }

        @Override
        public String toString() {
            return code1 + "." + code2 + "." + code3;
        }
    }

    /**
     * Compares the first part, then the second, then the third, as numbers rather than text:
     * 1.10.0 against 1.9.5 returns 1 because 10 > 9. Two nulls are equal, and a null sorts below a
     * non-null version.
     */
    private static int compare(Version ver1, Version ver2) {
        if (ver1 == ver2) {
            return 0;
        }
        if (ver1 == null) {
            return -1;
        }
        if (ver2 == null) {
            return 1;
        }
        if (ver1.code1 < ver2.code1) {
            return -1;
        }
        if (ver1.code1 > ver2.code1) {
            return 1;
        }
        if (ver1.code2 < ver2.code2) {
            return -1;
        }
        if (ver1.code2 > ver2.code2) {
            return 1;
        }
        if (ver1.code3 < ver2.code3) {
            return -1;
        }
        if (ver1.code3 > ver2.code3) {
            return 1;
        }
        return 0;
    }

    public static int compare(String ver1, String ver2) {
        // A null string stays null so it sorts lowest, instead of being parsed to 0.0.0.
        Version v1 = ver1 == null ? null : Version.parseVersion(ver1);
        Version v2 = ver2 == null ? null : Version.parseVersion(ver2);
        return compare(v1, v2);
    }

}
