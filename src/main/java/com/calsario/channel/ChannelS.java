/*
 * Keeps SDK settings (product, channel, version, user, advertising and promotion identifiers) in
 * one shared instance, caching each in a field and persisting it through ChannelSQL file-data
 * keys. Most getters re-read storage and replace the cached field only when the stored value is
 * non-empty, so stored data wins over the field. Work handled elsewhere (user id, key config,
 * login, promotion tracking) is requested by inserting a ContentValues with a "call" entry at the
 * FileDataTable URI. Event methods look up each event ID in the stored "sql_keys" config and
 * insert a record only when that event is open, trimming the store once it reaches
 * ChannelSQL.MAX_EVENTS. Promotion status combines a stored flag with parsing of the stored
 * referrer string.
 */
package com.calsario.channel;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public SDK Class ..
 *
 */
public class ChannelS {

	/**
	 * Created on the first getInstance call and then returned to every caller, so all cached
	 * fields below are shared.
	 */
	private static ChannelS sInstance;
	private static final String TAG = "Channel_ChannelS";
	private String mCheckinKey;
	private int mVersionCode;
	private String mChannelId;
	private String mUserId;
	private String mAdvertisingId;
	private String mPromotionId;
	private String mPromotionSubc;
	private String mProductId;
	/**
	 * Starts at -2 until setOptOutEnabled runs or getOptOutEnabled replaces it with whatever
	 * Util.parseInt returns for the stored string.
	 */
	private int mOptOutEnabled = -2;
	private boolean mIsPromotionPackage = false;

	/**
	 * Initialization.
	 * 
	 * @param mContext
	 *            APP context.
	 * @param productId
	 *            Product ID.
	 * @param channelId
	 *            Channel ID .
	 * @param version
	 *            Version code.
	 */
	public void init(final Context mContext, String productId, String channelId, int version) {
		LogUtil.v(TAG, "init.....");
		// productId and channelId must be non-null, because their setters call equals on them;
		// each setter writes to storage only when the value differs from the cached field.
		setProductId(mContext, productId);
		setChannelId(mContext, channelId);
		setVersionCode(mContext, version);
		// Only when no user id is stored is the call_user_id request sent, so a stored id
		// suppresses it.
		String userId = ChannelSQL.getFileData(mContext, "userId");
		if (TextUtils.isEmpty(userId)) {
			ContentValues cv = new ContentValues();
			cv.put("call", "call_user_id");
			mContext.getContentResolver().insert(Util.getUri(mContext, "FileDataTable"), cv);
		}
		// The key-config request, unlike the user-id request, is sent on every init.
		ContentValues cv = new ContentValues();
		cv.put("call", "call_get_key_config");
		mContext.getContentResolver().insert(Util.getUri(mContext, "FileDataTable"), cv);
	}
	
	/**
	 * Set Promotion.
	 * @param mContext APP context.
	 * @param isPromotionPackage whether the user download the Promotion APK.
	 * @param promotionKey the promotion id associated the user
	 * @param promotionChannel the promotion channel associated the user
	 */
	public void setPromotion(Context mContext, boolean isPromotionPackage, String promotionKey, String promotionChannel) {		
		// The id and sub-channel are stored before setIsPromotionPackage, which may log a "D1"
		// event built from getPromotionId, so that event carries the key just supplied.
		setPromotionId(mContext, promotionKey);
		setPromotionSubc(mContext, promotionChannel);
		setIsPromotionPackage(mContext, isPromotionPackage);
	}

	public void setCheckinKey(Context mContext, String checkinKey) {
		mCheckinKey = checkinKey;
		ChannelSQL.setFileData(mContext, "checkin_key", mCheckinKey);
	}

	/**
	 * Set logs to be output.
	 * @param debug control the log output 
	 * false not output the logs .
	 * true output the logs .
	 */
	public void setDebug(boolean debug){
		Constants.sOpenLog = debug;
	}
	
	/**
	 * Once set, getUserId returns this field directly without re-reading storage.
	 */
	void setUserId(Context mContext, String userId) {		
		mUserId = userId;
		ChannelSQL.setFileData(mContext, "userId", mUserId);
	}

	private void setVersionCode(Context mContext, int versionCode) {
		// The field starts at 0, so passing 0 on the first init writes nothing to storage.
		if (versionCode != mVersionCode) {
			mVersionCode = versionCode;
			ChannelSQL.setFileData(mContext, "version_code", String.valueOf(mVersionCode));
		}
	}

	/**
	 * Get Version code.
	 * @param mContext
	 * @return version code 
	 */
	public int getVersionCode(Context mContext) {
		// A non-empty stored value replaces the field; otherwise the cached value, possibly 0, is
		// returned.
		String vc = ChannelSQL.getFileData(mContext, "version_code");
		if (!TextUtils.isEmpty(vc)) {
			mVersionCode = Util.parseInt(vc);
		}
		return mVersionCode;
	}

	private void setProductId(Context mContext, String productId) {
		// The field starts null, so the first non-null productId is always stored; the key must
		// match the one getProductId reads.
		if (!productId.equals(mProductId)) {
			mProductId = productId;
			ChannelSQL.setFileData(mContext, "prodouctId", mProductId);
		}
	}

	/**
	 * Get Product ID.
	 * @param mContext
	 * @return Product id
	 */
	public String getProductId(Context mContext) {
		String productID = ChannelSQL.getFileData(mContext, "prodouctId");
		if (!TextUtils.isEmpty(productID)) {
			mProductId = productID;
		}
		return mProductId;
	}

	private void setChannelId(Context mContext, String channelId) {
		if (!channelId.equals(mChannelId)) {
			mChannelId = channelId;
			ChannelSQL.setFileData(mContext, "channelId", mChannelId);
		}
	}

	/**
	 * Guest user login (account type 0).
	 * @param mContext
	 * @param gameKey
	 */
	public void guestLogin(Context mContext, String gameKey) {
			// Type "0" with empty open id and token overwrites any values left by an earlier
			// facebookLogin; all four keys are written before the call_account_login request is
			// inserted.
			ChannelSQL.setFileData(mContext, "sql_key_account_game_key", gameKey);
			ChannelSQL.setFileData(mContext, "sql_key_account_type", "0");
			ChannelSQL.setFileData(mContext, "sql_key_account_open_id", "");
			ChannelSQL.setFileData(mContext, "sql_key_account_open_token", "");		
			ContentValues cv = new ContentValues();
			cv.put("call", "call_account_login");
			mContext.getContentResolver().insert(Util.getUri(mContext, "FileDataTable"), cv);	
	}
	
	/**
	 * 
	 * Facebook user login (account type 2).
	 */
	public  void facebookLogin(Context mContext, String gameKey, String openId, String openToken){
		// Uses the same keys as guestLogin, with type "2" and the caller's open id and token,
		// again written before the request is inserted.
		ChannelSQL.setFileData(mContext, "sql_key_account_game_key", gameKey);
		ChannelSQL.setFileData(mContext, "sql_key_account_open_id", openId);
		ChannelSQL.setFileData(mContext, "sql_key_account_type", "2");
		ChannelSQL.setFileData(mContext, "sql_key_account_open_token", openToken);		
		ContentValues cv = new ContentValues();
		cv.put("call", "call_account_login");
		mContext.getContentResolver().insert(Util.getUri(mContext, "FileDataTable"), cv);		
	}
	
	String getChannelId(Context mContext) {
		String channelID = ChannelSQL.getFileData(mContext, "channelId");
		if (!TextUtils.isEmpty(channelID)) {
			mChannelId = channelID;
		}
		return mChannelId;
	}

	/**
	 * Get instance of ChannelS.
	 * @return the shared instance
	 */
	public static ChannelS getInstance() {
		// Later calls return the same object, so every caller sees the same cached fields.
		if (sInstance == null) {
			sInstance = new ChannelS();
		}
		return sInstance;
	}

	/**
	 *Statistics custom  key data.
	 * @param context
	 * @param eventID
	 */
	public void onCountEvent(final Context context, final String eventID) {
		LogUtil.d(TAG, "onCountEvent:" + eventID);
		// Empty IDs are ignored; unlike onEvent, this path does not consult the "sql_keys" config
		// and only adds a count for the date from Util.getDate.
		if (!TextUtils.isEmpty(eventID)) {
			long date = Util.getDate();
			ChannelSQL.addCount(context, eventID, date);
		}
	}

	/**
	 * Statistics custom key data.
	 * @param context
	 * @param eventID
	 */
	public void onEvent(final Context context, final String eventID) {
		// The last argument is the record type: 3 here for an ID alone, 4 for an ID with a value,
		// 5 for map lists.
		onEvent(context, eventID, "", 3);
	}

	/**
	 * Statistics custom key-value pairs data.
	 * @param context
	 * @param eventID
	 * @param value
	 */
	public void onEvent(final Context context, final String eventID, String value) {
		onEvent(context, eventID, value, 4);
	}
	
	public void deencryptByte(String value) {
		// The decrypted text is only logged; nothing is returned or stored.
		String s = Php2EncryptOperate.deencryptByte(value);
		LogUtil.d(TAG, "deencryptByte:"+s );
	}

	

	private void onEvent(final Context context, final String eventID, String value, int type) {
		LogUtil.d(TAG, "onEvent:" + eventID + "," + value + "," + type);
		// Empty event IDs are dropped without touching storage.
		if (!TextUtils.isEmpty(eventID) ) {
			try {				
				int evtCount = ChannelSQL.countRecord(context);
				// Trimming happens before the insert, so the store is cut back once its count
				// reaches MAX_EVENTS rather than growing past it.
				if (evtCount >= ChannelSQL.MAX_EVENTS) {
					ChannelSQL.deleteMoreData(context);
				}
				String sqlKeys = ChannelSQL.getFileData(context, "sql_keys");
				// sdata is null when the event ID has no entry in the config; Util.getOpen decides
				// whether such an event is recorded.
				HashMap<String, String> map = Util.parserToHashMap(sqlKeys);
				String sdata = map.get(eventID);
				boolean open = Util.getOpen(sdata);
				if (open) {
					long sendTime = Util.getSendTime(sdata);
					int netType = Util.getNet(sdata);			
					long correctTime = Util.getCorrectionTime(context);
					// The timestamp is shifted by the correction offset from
					// Util.getCorrectionTime.
					long localtime = System.currentTimeMillis() + correctTime;
					// An empty value is stored as "" without encryption; any other value is
					// encrypted first.
					ChannelSQL.insertEvent(context, localtime, eventID, TextUtils.isEmpty(value)? "" :Php2EncryptOperate.encryptStr(value),
							sendTime, type, netType);
				} else {
					return;
				}
			} catch (Exception e) {
				// Any exception is printed and swallowed, so a failure drops the event without
				// reaching the caller.
				e.printStackTrace();
			}
		}
	}

	/**
	 *Statistics custom key-values pairs data.
	 * @param mContext
	 * @param eventID
	 * @param maps
	 */
	public void onEvent(final Context mContext, final String eventID, final Map<String, String> maps) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Wraps the single map in a one-element list so both overloads share the type-5 path.
		list.add(maps);
		onEvent(mContext, eventID, list);
	}

	/**
	 *Statistics custom key-values pairs data.
	 * @param mContext
	 * @param eventID
	 * @param lists
	 */
	public void onEvent(final Context mContext, final String eventID, final List<Map<String, String>> lists) {

		if (!TextUtils.isEmpty(eventID)) {
			long correctTime = Util.getCorrectionTime(mContext);
			long localtime = System.currentTimeMillis();
			try {
				// Same correction offset as the private onEvent, applied to the time taken before
				// the try block.
				long localtimes = localtime + correctTime;
				int evtCount = ChannelSQL.countRecord(mContext);
				if (evtCount >= ChannelSQL.MAX_EVENTS) {
					ChannelSQL.deleteMoreData(mContext);
				}
				String sqlKeys = ChannelSQL.getFileData(mContext, "sql_keys");
				HashMap<String, String> map = Util.parserToHashMap(sqlKeys);
				String sdata = map.get(eventID);
				// Send time and network type are read before the open check here, unlike in the
				// other path.
				long sendTime = Util.getSendTime(sdata);
				int netType = Util.getNet(sdata);
				boolean open = Util.getOpen(sdata);
				if (open) {
					// All maps in the list are serialized into one string by Util.getStringByMaps
					// before encryption.
					String value = Util.getStringByMaps(lists);
					LogUtil.d(TAG, "onEvent:" + eventID + "," + value + ",5");
					String encryptStr = TextUtils.isEmpty(value) ? "" : Php2EncryptOperate.encryptStr(value);
					ChannelSQL.insertEvent(mContext, localtimes, eventID, encryptStr, sendTime,
							5, netType);
				} else {
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	/***************************************************************
	 * User Custom
	 ***************************************************************/
	/**
	 *Statistics key-values pairs data.
	 * @param mContext
	 * @param maps
	 */
	public void setExtra(Context mContext, Map<String, String> maps) {
		// Serialized map replaces any earlier extras stored under "ext_key".
		String extraKey = Util.getStringByMap(maps);
		ChannelSQL.setFileData(mContext, "ext_key", extraKey);
	}

	/**
	 *Get user id.
	 */
	public String getUserId(Context mContext) {
		// Cached field first, then storage.
		if(TextUtils.isEmpty(mUserId)){
			mUserId = ChannelSQL.getFileData(mContext, "userId");
		}
		// If no id exists yet, a user-id request is sent and this call still returns the empty or
		// null value; a later call can pick up an id once one is stored.
		if(TextUtils.isEmpty(mUserId)){
			ContentValues cv = new ContentValues();
			cv.put("call", "call_user_id");
			mContext.getContentResolver().insert(Util.getUri(mContext, "FileDataTable"), cv);
		}
		return mUserId;
	}

	public int getSDKVersion(){
		return 1025;
	}

	String getCheckinKey(Context context) {
		// Stored value wins when non-empty, otherwise the cached key is returned.
		String checkinKey = ChannelSQL.getFileData(context, "checkin_key");
		if (!TextUtils.isEmpty(checkinKey)) {
			mCheckinKey = checkinKey;
		}
		return mCheckinKey;
	}

	void setAdvertisingId(Context context, String adId) {
		mAdvertisingId = adId;
		ChannelSQL.setFileData(context, "advertising_id", mAdvertisingId);
	}

	/**
	 *Get advertising id.
	 * @param context
	 * @return advertisingId
	 */
	public String getAdvertisingId(Context context) {
		String advId = ChannelSQL.getFileData(context, "advertising_id");
		if (!TextUtils.isEmpty(advId)) {
			mAdvertisingId = advId;
		}
		return mAdvertisingId;
	}

	void setOptOutEnabled(Context context, int optoutEnabled) {
		mOptOutEnabled = optoutEnabled;
		ChannelSQL.setFileData(context, "optoutenabled", String.valueOf(mOptOutEnabled));
	}

	int getOptOutEnabled(Context context) {
		// Unlike the other getters, this always overwrites the field with the parsed stored value,
		// even when storage is empty.
		String enabled = ChannelSQL.getFileData(context, "optoutenabled");
		mOptOutEnabled = Util.parseInt(enabled);
		return mOptOutEnabled;
	}
 
	private void setPromotionSubc(final Context context, final String subc) {
		mPromotionSubc = subc;
		ChannelSQL.setFileData(context, "promotion_channel", mPromotionSubc);
	}

	/**
	 *Get promotion channel
	 * @param context
	 * @return promotion channel 
	 */
	public String getPromotionSubc(Context context) {
		String promChannel = ChannelSQL.getFileData(context, "promotion_channel");
		if (!TextUtils.isEmpty(promChannel)) {
			mPromotionSubc = promChannel;
		}
		return mPromotionSubc;
	}

	private void setPromotionId(final Context context, final String id) {
		mPromotionId = id;
		ChannelSQL.setFileData(context, "promotion_id", mPromotionId);
	}
	/**
	 * Get promotion id
	 * @param context
	 * @return promotion id
	 */
	public String getPromotionId(Context context) {
		String promId = ChannelSQL.getFileData(context, "promotion_id");
		if (!TextUtils.isEmpty(promId) ) {
			mPromotionId = promId;
		}
		return mPromotionId;
	}

	private void setIsPromotionPackage(final Context context, final boolean isPromotionPackage) {
		// When the stored flag is set and the new flag is false, a "D1" event is logged before the
		// flag is overwritten. Its value is the promotion id, "_", and the second comma-separated
		// part of pid_c: for pid_c "a,b" subCi is "b"; for the default "unknow" there is one part,
		// so subCi stays "".
		if(isApkPromotion(context) && !isPromotionPackage){
			String subCi = "";
			String getClickId = getPromoteSubClickId(context);
			String[] ids = getClickId.split(",");
			if(ids.length >= 2){
				subCi = ids[1];
			}
			onEvent(context, "D1", getPromotionId(context)+"_"+subCi);
		}
		mIsPromotionPackage = isPromotionPackage;
		// Stored as "1" or "0", which isApkPromotion parses back.
		ChannelSQL.setFileData(context, "is_promotion_package", mIsPromotionPackage? "1" : "0");
		// The call_appsflyer request is inserted every time the flag is set to true.
		if (mIsPromotionPackage) {
			ContentValues cv = new ContentValues();
			cv.put("call", "call_appsflyer");
			context.getContentResolver().insert(Util.getUri(context, "FileDataTable"), cv);
		}		
	}

	boolean isApkPromotion(Context context) {
		String promotionApk = ChannelSQL.getFileData(context, "is_promotion_package");
		// Any stored value that does not parse to 1 yields false; the cached field is updated as a
		// side effect.
		int i = Util.parseInt(promotionApk);
		mIsPromotionPackage = (i==1)? true: false;
		return mIsPromotionPackage;
	}
	
	/**
	 *Get Reffer
	 * @param context
	 * @return reffer 
	 */
	public String getReffer(Context context){
		String reffer = ChannelSQL.getFileData(context, "reffer");
		// Stored referrer is URL-decoded before being returned.
		return URLDecoder.decode(reffer);
	}

	/**
	 * Splits the decoded referrer into "&"-separated key=value pairs, skipping any pair without
	 * exactly one "=" or with an empty side. Returns true unless both utm_source and utm_medium
	 * are organic: "utm_source=google-play&utm_medium=organic" gives false,
	 * "utm_source=abc&utm_medium=organic" gives true, and a referrer lacking utm_medium gives
	 * true. An empty referrer gives false.
	 */
	static boolean isGpPromotion(Context context) {
		boolean isGpPromotion = false;
		boolean utmSource = false;
		boolean utmMediun = false;
		String utm_source = "";
		String reffer = ChannelSQL.getFileData(context, "reffer");
		if(TextUtils.isEmpty(reffer)){
			return isGpPromotion;
		}else{
			utm_source = URLDecoder.decode(reffer);
		}
		String[] utm_sources = utm_source.split("&");
		for(String source:utm_sources){
			String[] sources = source.split("=");
			if(sources.length != 2){
				continue;
			}
			String key = sources[0];
			String value = sources[1];
			if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
				continue;
			}			
			// Keys are trimmed before comparison, but values are matched as they stand.
			if ("utm_source".equals(key.trim())) {
				utmSource = isGpOrganicSource(value);
			} else if ("utm_medium".equals(key.trim())) {
				utmMediun = isGpOrganicMedium(value);
			}
		}
		if (!(utmMediun && utmSource)) {
			isGpPromotion = true;
		}
		return isGpPromotion;
	}
	
	/**
	 * Determine if this is promotion package.
	 * @param context
	 * @return true is promotion package
	 */
	public boolean isPromotionPackage(Context context){
		// True when either the referrer check or the stored package flag says so.
		return (isGpPromotion(context) || isApkPromotion(context));
	}

	static boolean isGpOrganicSource(final String value) {
		boolean isGpOrganic = false;
		// Exact, case-sensitive match against the three accepted strings.
		if (value.equals("google-play") || value.equals("(not set)") || value.equals("(not+set)")) {
			isGpOrganic = true;
		}
		return isGpOrganic;
	}

	static boolean isGpOrganicMedium(final String value) {
		boolean isGpOrganic = false;
		// Same matching as isGpOrganicSource, but "organic" replaces "google-play".
		if (value.equals("organic") || value.equals("(not set)") || value.equals("(not+set)")) {
			isGpOrganic = true;
		}
		return isGpOrganic;
	}

	String getPromoteSubClickId(Context context) {
		// Returns "unknow" when no pid_c is stored or decoding throws; otherwise the decoded
		// value.
		String pid_c = "unknow";
		try{
			String subClickId = ChannelSQL.getFileData(context, "pid_c");
			if (!TextUtils.isEmpty(subClickId)){
				pid_c = URLDecoder.decode(subClickId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return pid_c;
	}
	
	
	/**
	 * Load product and promotion settings from the "pinfo" entry of the bundled asset config.
	 * @param context
	 */
	public void getConfig(Context context){	
		String config = Util.loadFromAssetsFile("hola.conf",context.getResources());
		if(!TextUtils.isEmpty(config)){
			try {
				JSONObject jsonObject = new JSONObject(config);
				// optString also returns a nested object as JSON text, so "pinfo" can be either a
				// string or an object before it is parsed again.
				String pinfo = jsonObject.optString("pinfo");
				if(!TextUtils.isEmpty(pinfo)){
					JSONObject json = new JSONObject(pinfo);
					String productId = json.optString("productId");
					// Empty or missing fields leave the current product and channel values
					// unchanged.
					if(!TextUtils.isEmpty(productId)){
						setProductId(context, productId);
					}
					String channelId = json.optString("channelId");
					if(!TextUtils.isEmpty(channelId)){
						setChannelId(context, channelId);
					}
					// optBoolean returns false when "isPromotion" is absent, and
					// setIsPromotionPackage is always called, so a missing entry clears the flag
					// and may log "D1".
					boolean isPromotionPackage = json.optBoolean("isPromotion");
					setIsPromotionPackage(context, isPromotionPackage);
					String promtionKey = json.optString("promotionKey");
					// Stored after setIsPromotionPackage, so any "D1" event above uses the
					// previously stored promotion id.
					if(!TextUtils.isEmpty(promtionKey)){
						setPromotionId(context, promtionKey);
					}
					String promotionChannel = json.optString("promotionSubC");					
					if(!TextUtils.isEmpty(promotionChannel)){
						setPromotionSubc(context, promotionChannel);
					}			
				}		
			} catch (JSONException e) {
				// Malformed JSON is printed; settings applied before the error remain stored.
				e.printStackTrace();
			}				
		}
	}
}
