/*
 * Holds one permission name as a constant string, prefixed with the app's package name.
 */
package com.dratatec.heartscounter20;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dratatec.heartscounter20.permission.C2D_MESSAGE";

    }
}
