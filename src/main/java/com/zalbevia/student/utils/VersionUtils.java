/*
 * Compares dotted version strings of exactly three numeric parts, ordering them by major, minor
 * and patch number as integers.
 */
package com.zalbevia.student.utils;

/**
 * 版本比较
 */
public class VersionUtils {

    public static class Version {
        private int code1;
        private int code2;
        private int code3;

        /**
         * A null string or one without exactly three parts gives 0.0.0, so "1.2" equals "0.0.0".
         * The -1 limit keeps empty parts, so "1.2." has three parts and its empty last one makes
         * parseInt throw NumberFormatException, as does any non-numeric part.
         */
        public static Version parseVersion(String verStr) {
            Version ver = new Version();
            ver.code1 = 0;
            ver.code2 = 0;
            ver.code3 = 0;
            if (verStr == null) {
                return ver;
            }
            String[] parts = verStr.split("\\.", -1);
            if (parts.length != 3) {
                return ver;
            }
            ver.code1 = Integer.parseInt(parts[0]);
            ver.code2 = Integer.parseInt(parts[1]);
            ver.code3 = Integer.parseInt(parts[2]);

            return ver;
        }

        @Override
        public String toString() {
            return code1 + "." + code2 + "." + code3;
        }
    }

    // 定义比较规则的
    private static int compare(Version ver0, Version ver1) {
        // The same reference, including both null, is equal, and null sorts below any version.
        if (ver0 == ver1)
            return 0;
        if (ver0 == null)
            return -1;
        if (ver1 == null)
            return 1;
        // Uses numeric order, so "1.10.0" is greater than "1.9.3" because 10 > 9.
        if (ver0.code1 < ver1.code1)
            return -1;   // ver1 is larger
        if (ver0.code1 > ver1.code1)
            return 1;

        if (ver0.code2 < ver1.code2)
            return -1;   // ver1 is larger
        if (ver0.code2 > ver1.code2)
            return 1;

        if (ver0.code3 < ver1.code3)
            return -1;   // ver1 is larger
        if (ver0.code3 > ver1.code3)
            return 1;

        // equal
        return 0;
    }

    /**
     * 比较版本大小
     *
     * @param ver0
     * @param ver1
     * @return
     * 0, ver0=ver1
     * -1 ver0<ver1
     * 1 ver0>ver1
     */
    public static int compare(String ver0, String ver1) {
        // A null string stays null rather than becoming 0.0.0, so compare(null, "0.0.0") returns
        // -1.
        Version v0 = (ver0 == null) ? null : VersionUtils.Version.parseVersion(ver0);
        Version v1 = (ver1 == null) ? null : VersionUtils.Version.parseVersion(ver1);

        return compare(v0, v1);
    }

}
