/*
 * Holds fixed queue and upload constants and three settings (upload URL, unique key, platform) in
 * static fields that start as empty strings and stay that way until a caller sets them.
 */
package com.misarel.gsp.android.dc;

public class Config {
	public static final int FIRST_DELAY = 3000;
	public static final int POST_INTERVAL = 20000;
	public static final int MIN_DEFLATE_LENGTH = 320;
	/**
	 * DataQueue.getSendData stops adding entries once the joined text reaches this many
	 * characters, though the entry that crosses the limit is still included.
	 */
	public static final int LIMITED_POST_LENGTH = 40960;
	
	/**
	 * Static and shared across the process; each setter overwrites the value for every reader, and
	 * the last call wins.
	 */
	private static String m_url = "";
	private static String m_uniqueKey = "";
	private static String m_platform = "";
	
	public static String getPlatform() {
		return m_platform;
	}
	public static void setPlatform(String in_platform) {
		m_platform = in_platform;
	}
	public static void setURL(String in_url) {
		m_url = in_url;
	}
	public static String getURL() {
		return m_url;
	}
	public static void setUniqueKey(String in_uniqueKey) {
		m_uniqueKey = in_uniqueKey;
	}
	public static String getUniqueKey() {
		return m_uniqueKey;
	}
}
