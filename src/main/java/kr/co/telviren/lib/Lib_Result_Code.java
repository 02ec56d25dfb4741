package kr.co.telviren.lib;

/**
 * Result codes a screen returns to its caller.
 */
public class Lib_Result_Code {
	public static final int Act_User_Fin = 1;
}
