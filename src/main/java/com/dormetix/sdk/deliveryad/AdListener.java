/*
 * Base class for ad lifecycle callbacks whose defaults only log the event and the ad through L.i,
 * so a subclass overrides just the events it cares about. Helper.toStr turns a null ad into an
 * empty string, but onError reads the error's code and message directly, so the error argument
 * must be non-null.
 */
package com.dormetix.sdk.deliveryad;

abstract public class AdListener {

	public void onClicked(Ad ad) {
		L.i("AdListener.onClicked\n" + "ad: " + Helper.toStr(ad));
	}

	public void onDismissed(Ad ad) {
		L.i("AdListener.onDismissed\n" + "ad: " + Helper.toStr(ad));
	}

	public void onDisplayed(Ad ad) {
		L.i("AdListener.onDisplayed\n" + "ad: " + Helper.toStr(ad));
	}

	public void onError(Ad ad, AdError error) {
		L.i("AdListener.onError\n" + "ad: " + Helper.toStr(ad) + "\n"
				+ "error: " + error.getCode() + ", " + error.getMessage());
	}

	public void onLoaded(Ad ad) {
		L.i("AdListener.onLoaded\n" + "ad: " + Helper.toStr(ad));
	}

}
