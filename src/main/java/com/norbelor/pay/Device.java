/*
 * Snapshot of device and environment details, taken once in the constructor: identifiers from Util
 * and TelephonyManager, OS release and SDK level, model, brand, active network type, screen size,
 * language and time zone. toString joins the fields with "-", and toJson writes them as a flat
 * JSON object with every value quoted; HolaPay sends that JSON as device_info.
 */
package com.norbelor.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calsario.channel.Util;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Device implements Serializable{
	private static final long serialVersionUID = 6052268655231655894L;
	private String mDeviceId;
	private String mImei;
	private String mImsi;
	private String mSystemOsVersion;//system:sdk
	private String mProductModel;
	private String mPhoneModel;
	private String mNetStatus;
	private String mLocalCountry;
	private String mResolution;
	private String mLanguage;
	private String mTimeZone;

	@SuppressWarnings("unused")
	private Device(){}

	public Device(Context context){
		mDeviceId = Util.getADWId(context);
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId throws, all three telephony fields stay null; if a later call throws,
		// only the fields after it stay null.
		try {
			mImei = telephonyManager.getDeviceId();
			mImsi = telephonyManager.getSubscriberId();
			mLocalCountry = telephonyManager.getSimCountryIso();
		} catch (Throwable e) { }
		// Stored as release plus SDK level, for example "10:29".
		mSystemOsVersion = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
		mProductModel = Build.MODEL;
		mPhoneModel = Build.BRAND;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Null when there is no active network; otherwise the type name, such as "WIFI" or
        // "MOBILE".
        mNetStatus = activeNetInfo != null ? activeNetInfo.getTypeName() : null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in pixels, as reported for the current orientation.
        mResolution = dm.widthPixels + "x" + dm.heightPixels;
        mLanguage = Locale.getDefault().getLanguage();

        TimeZone timeZone = TimeZone.getDefault();
        // The zone's short standard-time name plus its id, for example "TimeZone GMT+08:00
        // Timezone id Asia/Shanghai".
        mTimeZone = "TimeZone " + timeZone.getDisplayName(false, TimeZone.SHORT) + " Timezone id " + timeZone.getID();
	}

	@Override
	public String toString() {
		// Fields are joined in declaration order, and a null field is printed as "null".
		return mDeviceId + "-" +
				mImei + "-" +
				mImsi + "-" +
				mSystemOsVersion + "-" +
				mProductModel + "-" +
				mPhoneModel + "-" +
				mNetStatus + "-" +
				mLocalCountry + "-" +
				mResolution + "-" +
				mLanguage + "-" +
				mTimeZone;
	}

	/**
	 * JSONObject.quote adds the quotes and escapes characters such as quotes and backslashes, so
	 * the hand-built object stays valid JSON.
	 */
	public String toJson() {
		return "{"+
		"\"device_id\":" + JSONObject.quote(mDeviceId) +
		",\"imei\":" + JSONObject.quote(mImei) +
		",\"imsi\":" + JSONObject.quote(mImsi) +
		",\"system_os\":" + JSONObject.quote(mSystemOsVersion) +
		",\"product_model\":" + JSONObject.quote(mProductModel) +
		",\"phone_model\":" + JSONObject.quote(mPhoneModel)+
		",\"net_status\":" + JSONObject.quote(mNetStatus)+
		",\"local_country\":" + JSONObject.quote(mLocalCountry) +
		",\"resolution\":" + JSONObject.quote(mResolution) +
		",\"language\":" + JSONObject.quote(mLanguage) +
		",\"timezone\":" + JSONObject.quote(mTimeZone) +
		"}";
	}
}
