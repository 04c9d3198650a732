package de.pelrira.app;

/**
 * Holds the permission name strings declared for this package, one constant each.
 */
public final class Manifest { 
    public static final class permission { 
        /** Allows the application to receive messages from Google Maps V2. This permission should only be used for development, and must be replaced by a permission defined by your application before publishing. 
         */
        public static final String MAPS_RECEIVE="com.google.android.apps.maps.permission.MAPS_RECEIVE";
    } 
}
