/*
 * Serializes a login request as the header, then a length-prefixed user ID and password, then one
 * OEM byte. When the packet ID is the encrypted-login ID, each string is replaced by the lowercase
 * hex of its SHA-256 digest; otherwise the strings are written as given. getLength and setPacket
 * branch on mPacketID the same way, and setPacket calls getLength first to fill in the payload
 * length.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Login extends NetHdr_Packet
{
	public static final String DEBUG_TAG = "[FOCUS]";
	public  String userID;
	public  String userPW;
	public byte     oemCode;
	public boolean bEnc;
	static final byte[] HEX_CHAR_TABLE = {
			(byte)'0', (byte)'1', (byte)'2', (byte)'3',
			(byte)'4', (byte)'5', (byte)'6', (byte)'7',
			(byte)'8', (byte)'9', (byte)'a', (byte)'b',
			(byte)'c', (byte)'d', (byte)'e', (byte)'f'
	};
	

	/**
	 * The default ID selects the plain branch; bEnc is not read by any method in this class.
	 */
	public NetRequest_Login()
	{
		bEnc        = true;
		mPacketID   = mFocusPacketID.id_request_login;
		userID      = "";
		userPW      = "";
		oemCode     = 1;
	}
	
	@Override
	public int getLength()
	{
		int dLen = 0;
		dLen = super.getLength();

		byte[] idValue = null; 
		byte[] pwValue = null; 

		// A SHA-256 digest is 32 bytes and its hex form is 64, so this branch counts 2+64+2+64
		// bytes before the OEM byte, whatever the lengths of the ID and password.
		if(mPacketID == mFocusPacketID.id_request_login_enc)
		{
			idValue = new byte[64];
			pwValue = new byte[64];
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				try {
					idValue= digest.digest(userID.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					idValue= getHexString(idValue);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					Log.i(DEBUG_TAG, new String(idValue,"ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				dLen += 2;
				dLen += idValue.length;
				
				try {
					pwValue            = digest.digest(userPW.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					pwValue            = getHexString(pwValue);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				dLen += 2;
				dLen += pwValue.length;
	    			    	    	    	
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return dLen;
			}
		}
		else
		{
			dLen += 2;
			// The extra 2 is the password's length prefix, and the final +1 below is the OEM byte.
			dLen += userID.length()+2;
			dLen += userPW.length();
		}		
		return dLen + 1;
	}

	/**
	 * Each byte becomes two lowercase ASCII hex digits, high nibble first. Masking with 0xFF keeps
	 * bytes above 0x7F non-negative, so (byte)0xF0, which is -16, indexes 15 and 0 and yields
	 * "f0".
	 */
	public static byte[] getHexString(byte[] b) throws UnsupportedEncodingException
	{
		byte[] hex = new byte[2 * b.length];

		int index = 0;
		for (byte v : b)
		{
			int value = v & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[value >>> 4];
			hex[index++] = HEX_CHAR_TABLE[value & 0xF];
		}
		return hex;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);
		
		byte[] idValue = null; 
		byte[] pwValue = null; 
		
		if(mPacketID == mFocusPacketID.id_request_login_enc)
		{
			byte[] temp = new byte[64];
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				try {
					temp = digest.digest(userID.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					idValue = getHexString(temp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					Log.i(DEBUG_TAG, new String(idValue,"ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each field is written as a 2-byte length followed by its bytes; in this branch
				// the length is always 64.
				NetworkUtil.shortToByte (buf, ofs, (short)idValue.length); ofs += 2;
				System.arraycopy(idValue, 0, buf, ofs, idValue.length); ofs += idValue.length;
				
				try {
					temp            = digest.digest(userPW.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					pwValue = getHexString(temp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				NetworkUtil.shortToByte (buf, ofs, (short)pwValue.length); ofs += 2;
				System.arraycopy(pwValue, 0, buf, ofs, pwValue.length); ofs += pwValue.length;
	    			    	    	    	
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		else
		{
			NetworkUtil.shortToByte (buf, ofs, (short)userID.length()); ofs += 2;
			NetworkUtil.stringToByte(buf, ofs, userID); ofs += userID.length();
			NetworkUtil.shortToByte (buf, ofs, (short)userPW.length()); ofs += 2;
			NetworkUtil.stringToByte(buf, ofs, userPW); ofs += userPW.length();
		}
		
    	// The OEM byte ends both layouts and is the byte that the +1 in getLength counts.
    	buf[ofs] = oemCode; ofs += 1;
		return ofs;
	}

	/**
	 * Reads two hex digits per byte. Null or empty input returns null, and an odd trailing digit
	 * is dropped, so "a1b" gives one byte 0xA1. Non-hex text makes parseInt throw
	 * NumberFormatException.
	 */
	public static byte[] hexToByteArray(String hex) {
	    if (hex == null || hex.length()==0) {
	        return null;
	    } 

	    byte[] ba = new byte[hex.length() / 2];
	    for (int i = 0; i < ba.length; i++) {
	        ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	    }
	    return ba;
	}

	/**
	 * Writes each byte as two lowercase hex digits. Prefixing "0" and then keeping the last two
	 * characters pads 0x05 to "05" and leaves 0xAB as "ab". Null or empty input returns null.
	 */
	public static String byteArrayToHex(byte[] ba) {

	    if (ba == null || ba.length == 0) {
	        return null;
	    }

	    StringBuffer sb = new StringBuffer(ba.length * 2);
	    String hexNumber;
	    for (int x = 0; x < ba.length; x++) {
	        hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

	        sb.append(hexNumber.substring(hexNumber.length() - 2));
	    }
	    return sb.toString();

	}
}
