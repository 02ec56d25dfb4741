package kr.co.telviren.lib;

/**
 * Event log types (minor codes) of the current log format. Each event type equals its oEventType
 * counterpart, so an entry matches in either format.
 */
public class nEventType {
	public static final int eMF_SYS_START					= 1;
	public static final int eMF_SYS_END						= 2;
	public static final int eMF_SYS_RESTART					= 3;
	public static final int eMF_SYS_EREC_START				= 4;
	public static final int eMF_SYS_EREC_END				= 5;
	public static final int eMF_SYS_START_WATCHDOG_REBOOT	= 6;
	public static final int eMF_SYS_START_WATCHDOG_RESET	= 7;
	public static final int eMF_SYS_FACTORY_DEFAULT			= 8;
	public static final int eMF_SYS_HDD_RECFAIL				= 9;
	public static final int eMF_SYS_HDD_FORMAT				= 10;
	public static final int eMF_SYS_HDD_SMART_WARN			= 11;

	public static final int eMF_EVNT_SENSOR					= 33;
	public static final int eMF_EVNT_MOTION					= 34;
	public static final int eMF_EVNT_VLOSS					= 35;
	public static final int eMF_EVNT_DISKFULL				= 36;
	public static final int eMF_EVNT_POS					= 37;
}
