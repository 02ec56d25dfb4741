package com.telvonia.witness;

/**
 * Connection states of Preview_Fragment, kept as int constants in mAppStatus.
 */
public class App_Status {
	public static final int eState_IDLE = 0;
	public static final int eState_TRY_CONN = 1;
	public static final int eState_TRY_GET_CH = 2;
	public static final int eState_TRY_SET_CH = 3;
	public static final int eState_TRY_UNSET_CH = 4;
	public static final int eState_DISCONNECTED = 5;
}
