/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.briravio.remindcall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.briravio.remindcall.permission.C2D_MESSAGE";
    }
}
