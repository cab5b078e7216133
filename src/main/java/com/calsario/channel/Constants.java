package com.calsario.channel;

public class Constants {
	/** Log output switch; ChannelS.setDebug sets it. */
	public static boolean sOpenLog = false;
}
