package com.android.signhabit;

/**
 * This class will hold all urls and settings
 * preferences.
 */

public class GlobalSettings {

	/**
	 * The two hosts, read from the Java system properties signhabit.api and signhabit.admin, so a
	 * run can point the app at another server; a device keeps these defaults.
	 */
	private static final String API = System.getProperty("signhabit.api", "https://api.signage-service.example");
	private static final String ADMIN = System.getProperty("signhabit.admin", "https://admin.signage-service.example");

	public static final String PREFERENCES = "SinghabitPreferences";
	/**
	 * URLs ending in "token=" expect the token to be appended directly.
	 */
	public static final String DEVICE_INFO = API + "/api/v1/analytics/device_info?token=";
	public static final String DEVICE_SETTINGS = API + "/api/v1/device?token=";
	public static final String DEVICE_ANALYTICS = API + "/api/v1/analytics/log?token=";
	public static final String DEVICE_CLICK = API + "/api/v1/analytics/media_event?token=";
	public static final String LOCATION_URL = API + "/api/v1/analytics/coordinate?token=";
	public static final String DEVICE_URL = API + "/api/v1/device";
	public static final String SERVER_URL = ADMIN;
	/**
	 * This is SERVER_URL with a trailing slash, so relative file paths can be appended directly.
	 */
	public static final String FILE_PATH_URL_START = ADMIN + "/";
	/**
	 * Built as START + channelId + END + token; channel 5 gives "...media?channelId=5&token="
	 * followed by the token.
	 */
	public static final String CHANNEL_URL_START = API + "/api/v1/media?channelId=";
	public static final String CHANNEL_URL_END = "&token=";

	/**
	 * Built as START + token + END + ids.
	 */
	public static final String PLAYLIST_URL_START = API + "/api/playlist?token=";
	public static final String PLAYLIST_URL_END = "&ids=";
	public static final String CHANNELS_URL = API + "/api/channel?token=";

	public static final String SERVER_HUB = "ChannelManagerHub";

}
