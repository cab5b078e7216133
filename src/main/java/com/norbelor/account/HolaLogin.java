package com.norbelor.account;

import android.content.Context;

import com.calsario.channel.ChannelS;

public class HolaLogin {

	/**
	 * 访客登录
	 * @param context
	 * @param cp_player_id 游戏的唯一id
	 */
	public static void guestLogin(Context context,String cp_player_id){
		ChannelS.getInstance().guestLogin(context, cp_player_id);
	}

	/**
	 *
	 * @param context
	 * @param cp_player_id 游戏的唯一id
	 * @param vendor_id Facebook的用户id
	 * @param access_token
	 */
	public static void facebookLogin(Context context,String cp_player_id,String vendor_id, String access_token){
		ChannelS.getInstance().facebookLogin(context, cp_player_id, vendor_id, access_token);
	}
}
