/*
 * Holds a permission name as a string constant in a nested class.
 */
package com.brametra.kjvbible;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.janedoe.englishspanishbible.permission.C2D_MESSAGE";
    }
}
