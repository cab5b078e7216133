// Stand-in for the Google Mobile Ads SDK: the AdMob adapter, named only as a key of network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
