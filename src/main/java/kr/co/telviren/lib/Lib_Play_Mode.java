package kr.co.telviren.lib;

/**
 * Mode Act_Monitor opens in: live view or playback (extra "PLAYMODE").
 */
public enum Lib_Play_Mode {
	LIVEMODE,
	VODMODE
}
