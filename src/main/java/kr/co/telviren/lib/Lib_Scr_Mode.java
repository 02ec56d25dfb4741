package kr.co.telviren.lib;

/**
 * Screen split of the multi view: 1, 4, 9 or 16 channels.
 */
public enum Lib_Scr_Mode {
	SCR1,
	SCR4,
	SCR9,
	SCR16
}
