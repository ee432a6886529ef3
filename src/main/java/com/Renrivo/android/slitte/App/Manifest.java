/*
 * Exposes one permission name as a string constant, nested under a class named permission.
 */
package com.Renrivo.android.slitte.App;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.Renrivo.android.Slitte7550204406.permission.C2D_MESSAGE";
    }
}
