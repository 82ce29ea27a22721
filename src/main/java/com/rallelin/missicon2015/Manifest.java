package com.rallelin.missicon2015;

public final class Manifest {
    /**
     * Must equal the permission the app declares under its own package name.
     */
    public static final class permission {
        /**
         * Permission required to receive C2DM messages
         */
        public static final String C2D_MESSAGE="com.rallelin.missicon2015.permission.C2D_MESSAGE";
    }
}
