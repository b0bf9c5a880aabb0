/*
 * Holds permission names as string constants, each prefixed with the app package name.
 */
package com.galdebex.rowhead;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galdebex.rowhead.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.galdebex.rowhead.permission.MAPS_RECEIVE";
    }
}
