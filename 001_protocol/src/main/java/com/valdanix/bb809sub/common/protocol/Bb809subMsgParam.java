/*
 * Lists the string keys that name message fields, covering header fields, login and link details,
 * vehicle and terminal data, position and alarm values, and photo capture and reply fields.
 */
package com.valdanix.bb809sub.common.protocol;

public interface Bb809subMsgParam {
	/**
	 * Interface fields are implicitly final, so none of these keys can be reassigned even without
	 * the keyword.
	 */
	public static String MSG_LEN = "messageLength";
	public static String MSG_SN = "messageSN";
	public static String MSG_ID = "messageID";
	public static String MSG_GNSSCENTERID = "msgGnsscenterid";
	public static String VERSION_FLAG = "versionFlag";
	public static String ENCRYPT_FLAG = "encryptFlag";
	public static String ENCRYPT_KEY = "encryptKey";
	public static String USER_ID = "userId";
	public static String PASSWORD = "pwd";
	public static String DOWN_LINK_IP = "downLinkIp";
	public static String DOWN_LINK_PORT = "downLinkPort";
	/**
	 * RESUL resolves to the key "result".
	 */
	public static String RESUL = "result";
	public static String VERIFY_CODE = "verifyCode";
	public static String VEHICLE_NO = "vehicleNumber";
	public static String VEHICLE_COLOR = "vehicleColor";
	/**
	 * Unlike most keys, this value starts with a capital letter, so lookups must match "DataType"
	 * exactly.
	 */
	public static String DATA_TYPE = "DataType";
	public static String DATA_LENGTH = "dataLength";
	public static String DATACONTENT = "dataContent";
	public static String PLATEFORM_ID = "plateformId";
	public static String PRODUCER_ID = "producerId";
	public static String TERMINAL_MODEL_TYPE = "terminalModelType";
	public static String TERMINAL_ID = "terminalId";
	public static String TERMINAL_SIMCODE = "terminalSimcode";
	public static String EXCRYPT = "excrypt";
	public static String DATETIME = "datetime";
	/**
	 * LON and LAT are separate keys from the ATTR_GPS_LONGITUDE and ATTR_GPS_LATITUDE keys below,
	 * so the two sets of keys never name the same entry.
	 */
	public static String LON = "lon";
	public static String LAT = "lat";
	public static String VEC1 = "vec1";
	public static String VEC2 = "vec2";
	public static String VEC3 = "vec3";
	public static String ATTR_GPS_DIRECTION = "gpsDirection";
	public static String ATTR_GPS_MILEAGE = "gpsMileage";
	public static String ATTR_GPS_DATETIME = "gpsTime";
	public static String ATTR_GPS_LATITUDE = "gpsLatitude";
	public static String ATTR_GPS_LONGITUDE = "gpsLongitude";
	public static String ATTR_CURRENT_SPEED = "speed";
	public static String ALARM = "alarm";
	/**
	 * The _9500 keys hold the same strings as VEHICLE_NO through DATACONTENT, so either constant
	 * reaches the same entry.
	 */
	public static String VEHICLE_NO_9500 = "vehicleNumber";
	public static String VEHICLE_COLOR_9500 = "vehicleColor";
	public static String DATA_TYPE_9500 = "DataType";
	public static String DATA_LENGTH_9500 = "dataLength";
	public static String DATACONTENT_9500 = "dataContent";
	public static String MONITOR_TEL = "monitorTel";
	public static String LENS_ID = "lensId";
	public static String SIZE = "size";
	public static String PHOTO_RSP_FLAG = "photoRspFlag";
	public static String GNSS_DATA = "gnssData"; 
	/**
	 * LENS_ID_1502 holds the same "lensId" string as LENS_ID.
	 */
	public static String LENS_ID_1502 = "lensId";
	public static String PHOTO_LEN = "photoLen";
	public static String SIZE_TYPE = "sizeType";
	public static String TYPE = "type";
	public static String PHOTO = "photo"; 
}
