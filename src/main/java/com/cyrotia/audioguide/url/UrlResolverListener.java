/*
 * Callback receiving the resolved hotel and destination ids, both null when resolution fails.
 */
package com.cyrotia.audioguide.url;

public interface UrlResolverListener {

    void onUrlResolved(String hotelId, String destinationId);
}
