/*
 * Stand-in for Google Places' client interface (see Places in this folder): the app only holds it.
 */
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
