package com.obvotix.quotes;

/**
 * Name of the app's C2D_MESSAGE permission, prefixed with the com.obvotix.quotes package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvotix.quotes.permission.C2D_MESSAGE";
    }
}
