/*
 * The lifecycle every delivery ad shares: load starts fetching and destroy releases the ad.
 */
package com.dormetix.sdk.deliveryad;

public interface Ad {

    void load();

    void destroy();
}
