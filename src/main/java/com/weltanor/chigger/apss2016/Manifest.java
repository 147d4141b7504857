/*
 * holds the app's custom permission name as a string constant for code
 */
package com.weltanor.chigger.apss2016;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.weltanor.chigger.apss2016.permission.C2D_MESSAGE";
    }
}
