/*
 * Integer error codes for socket, stream and login failures; an instance carries one of them in
 * its code field.
 */
package kr.co.telviren.lib.codec.error;

/**
 * 프로토콜 에러 리스트
 */
public class mFocusError
{
	public static final int ERROR_SOCKET_CREATION_FAIL = 0;
	public static final int ERROR_STREAM_CREATION_FAIL = 1;
	
	public static final int ERROR_SOCKET_CLOSE = 2;
	public static final int ERROR_LOGIN_FAIL = 3;
	public static final int ERROR_LOGIN_FAIL_UNREGISTERED_USER = 4;
	public static final int ERROR_LOGIN_FAIL_INCORRECT_PW = 5;
	
	public int		code; 
}
