/*
 * Serializable record of one ad returned by the ad server: its identity, image and icon URLs,
 * click target, impression and click tracking URLs, and display details. toString prints only the
 * title and package name.
 */
package com.dormetix.sdk.deliveryad;

import java.io.Serializable;

public class DeliveryAdInfo implements Serializable {
    public String adId;
    public String packageName;
    public String adTitle;
    public String description;
    public String imgUrl;
    public String iconUrl;
    public String clickUrl;
    public String impLogUrl;
    public String clickLogUrl;
    
    public String buttonText;
    public int layoutType;
    public double rate;
    public int commentCount;
    
    @Override
    public String toString() {
    	return  "AdInfo: \n"
    			+ "adTitle: " + adTitle + "\n"
    			+ "packageName: " + packageName;
    }
}
