/*
 * Gives each old-format event code the value of its nEventType counterpart, so old and new codes
 * compare equal. Every constant except eOMF_EVNT_RECFAIL takes its value from nEventType.
 */
package kr.co.telviren.lib;

/**
 * Event log types (minor codes) of the old log format, the byte after the class byte of each
 * 130-byte record.
 */
public class oEventType {
	public static final int eOMF_SYS_START					= nEventType.eMF_SYS_START;
	public static final int eOMF_SYS_END					= nEventType.eMF_SYS_END;
	public static final int eOMF_SYS_RESTART				= nEventType.eMF_SYS_RESTART;
	/**
	 * The names differ from their targets: panic begin and end map to the event-recording start
	 * and end codes.
	 */
	public static final int eOMF_SYS_PANICBG				= nEventType.eMF_SYS_EREC_START;
	public static final int eOMF_SYS_PANICEND				= nEventType.eMF_SYS_EREC_END;
	public static final int eOMF_SYS_START_WATCHDOG_REBOOT	= nEventType.eMF_SYS_START_WATCHDOG_REBOOT;
	public static final int eOMF_SYS_START_WATCHDOG_RESET	= nEventType.eMF_SYS_START_WATCHDOG_RESET;
	/**
	 * Disk format maps to the HDD format code.
	 */
	public static final int eOMF_SYS_DISKFMAT				= nEventType.eMF_SYS_HDD_FORMAT;

	public static final int eOMF_EVNT_SENSOR				= nEventType.eMF_EVNT_SENSOR;
	public static final int eOMF_EVNT_MOT					= nEventType.eMF_EVNT_MOTION;
	public static final int eOMF_EVNT_VIDLOSS				= nEventType.eMF_EVNT_VLOSS;
	/**
	 * Disk failure shares its value with the disk-full event.
	 */
	public static final int eOMF_SYS_DISKFAIL				= nEventType.eMF_EVNT_DISKFULL;
	public static final int eOMF_EVNT_POS					= nEventType.eMF_EVNT_POS;
	public static final int eOMF_EVNT_RECFAIL				= 38;
}
