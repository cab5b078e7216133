/*
 * Reports one purchase to the payment server. logPayment collects player, game, promotion and
 * device details together with the purchase's original data and signature into request parameters.
 * It posts them through HttpClientUtils and returns true only when the JSON reply carries code 0.
 */
package com.norbelor.pay;

import android.content.Context;
import android.text.TextUtils;

import com.calsario.channel.ChannelS;
import com.calsario.channel.ChannelSQL;
import com.calsario.channel.HttpClientUtils;
import com.calsario.channel.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HolaPay {
	private static final String TAG = "Channel_Pay";

	public static boolean logPayment(Context context, String sql_key_account_cp_player_id, String account_game_id,
			String original, String signature) {
		// The capacity of 13 matches the 13 keys put below.
		Map<String,String> requestMap = new HashMap<String,String>(13);
		ChannelS channelS = ChannelS.getInstance();
		requestMap.put("cp_player_id", sql_key_account_cp_player_id);
		requestMap.put("device_info", new Device(context).toJson());
		requestMap.put("product_version", String.valueOf(channelS.getVersionCode(context)));
		requestMap.put("package_name", context.getPackageName());
		requestMap.put("device_id", channelS.getUserId(context));
		requestMap.put("subc_id", channelS.getPromotionSubc(context));
		requestMap.put("promotion_id", channelS.getPromotionId(context));
		requestMap.put("game_id", account_game_id);
		// These two ids are read from ChannelSQL file storage under fixed keys rather than being
		// passed in.
		requestMap.put("user_id", ChannelSQL.getFileData(context, "sql_key_account_player_id"));
		requestMap.put("game_player_id", ChannelSQL.getFileData(context, "sql_key_account_game_player_id"));
		requestMap.put("product_id", channelS.getProductId(context));
		requestMap.put("signature", signature);
		requestMap.put("original", original);

		String result = HttpClientUtils.post("https://ssl08.sdk-server.example/pay/ggdirectpay", requestMap);
		LogUtil.d(TAG, "Response of payment logging: " + result);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject json = new JSONObject(result);
				// A missing code defaults to -1; for example {"code":0} gives true, while
				// {"code":2}, an empty reply or unparsable text gives false.
				int code= json.optInt("code",-1);
				if(code==0){
					return true;
				}
			} catch (JSONException e) { }
		}
		return false;
	}
}
