/*
 * Holds this app's custom permission name as a compile-time string constant.
 */
package com.TalveNex.Returner77;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.TalveNex.Returner77.permission.C2D_MESSAGE";
    }
}
