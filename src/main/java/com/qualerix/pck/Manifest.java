/*
 * Groups two permission name strings as constants under a nested permission class.
 */
package com.qualerix.pck;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.qualerix.pck.permission.JPUSH_MESSAGE";
    }
}
