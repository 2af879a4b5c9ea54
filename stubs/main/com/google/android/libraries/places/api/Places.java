/*
 * Stand-in for Google Places (com.google.android.libraries.places), which no registry serves: it
 * only lets MainActivity's path page set up its client. It looks nothing up.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
        };
    }
}
