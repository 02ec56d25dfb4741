/*
 * Copies a length-prefixed payload out of a talkback transmit response: a 4-byte size followed by
 * that many bytes.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_Talkback_Trans extends NetHdr_Packet {
	
	public byte[] _data = null;			// 보내야하는 Packet 데이터..
	public int    _dataSize = 0;  		// 보내야하는 Packet 크기..

	public void parseData(byte[] data, int len) {
		int nOffset = 0;
		_dataSize = NetworkUtil.byteArrayToInt(data, nOffset);
		nOffset += 4;
		_data = new byte[_dataSize];
		System.arraycopy(data, nOffset, _data, 0, _dataSize);

		// Logs only when len is exactly 4 plus the payload size, for example a size of 100 with a
		// len of 104.
		if(len == (4 + _dataSize))	DispInfo();
	}

	
	public void DispInfo()
	{
		Log.i("NetResponse_Talkback_Trans", "============= Talkback_Transmit Response ==============_dataSize[" + _dataSize + "]");	
	}
	
	
}
