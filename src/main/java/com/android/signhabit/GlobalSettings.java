package com.android.signhabit;

/**
 * This class will hold all urls and settings
 * preferences.
 */

public class GlobalSettings {

	public static final String PREFERENCES = "SinghabitPreferences";
	/**
	 * URLs ending in "token=" expect the token to be appended directly.
	 */
	public static final String DEVICE_INFO = "https://api.signage-service.example/api/v1/analytics/device_info?token=";
	public static final String DEVICE_SETTINGS = "https://api.signage-service.example/api/v1/device?token=";
	public static final String DEVICE_ANALYTICS = "https://api.signage-service.example/api/v1/analytics/log?token=";
	public static final String DEVICE_CLICK = "https://api.signage-service.example/api/v1/analytics/media_event?token=";
	public static final String LOCATION_URL = "https://api.signage-service.example/api/v1/analytics/coordinate?token=";
	public static final String DEVICE_URL = "https://api.signage-service.example/api/v1/device";
	public static final String SERVER_URL = "http://admin.signage-service.example";
	/**
	 * This is SERVER_URL with a trailing slash, so relative file paths can be appended directly.
	 */
	public static final String FILE_PATH_URL_START = "http://admin.signage-service.example/";
	/**
	 * Built as START + channelId + END + token; channel 5 gives "...media?channelId=5&token="
	 * followed by the token.
	 */
	public static final String CHANNEL_URL_START = "https://api.signage-service.example/api/v1/media?channelId=";
	public static final String CHANNEL_URL_END = "&token=";

	/**
	 * Built as START + token + END + ids.
	 */
	public static final String PLAYLIST_URL_START = "https://api.signage-service.example/api/playlist?token=";
	public static final String PLAYLIST_URL_END = "&ids=";
	public static final String CHANNELS_URL = "https://api.signage-service.example/api/channel?token=";

	public static final String SERVER_HUB = "ChannelManagerHub";

}
