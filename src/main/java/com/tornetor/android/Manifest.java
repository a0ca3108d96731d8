/*
 * Holds the app's custom permission name as a compile-time string constant, grouped in a nested
 * class.
 */
package com.tornetor.android;

public final class Manifest

{
   
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.tornetor.android.permission.C2D_MESSAGE";
    }
}
