/*
 * Decodes a 42-byte talkback on/off response. It reads vendor type and channel bytes, copies two
 * 16-byte blocks into new arrays, then reads the sample rate, sample size, audio channel count and
 * a reserved int. The field initializers are defaults that stay in place until parseData
 * overwrites them.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_Talkback_OnOff extends NetHdr_Packet {
	
	public byte[]	_byAudioGuid_Dec = null;
	public byte[]	_byAudioGuid_Enc = null;
	public byte	_byVendorType = 0;
	public byte	_byChannel = 0; // played on..	// 채널.
	public short	_wSampleRate = 800;
	public byte	_bySampleSize = 8; 		// 8bit = 1byte
	public byte	_byAudioCHCnt = 1;
	public int		_dwReserved = 0;

	public void parseData(byte[] data, int len) {
		int nOffset = 0;
		_byVendorType = data[nOffset];
		++nOffset;
		_byChannel =  data[nOffset];
		++nOffset;
		_byAudioGuid_Dec = new byte[16];
		System.arraycopy(data, nOffset, _byAudioGuid_Dec, 0, 16);
		nOffset += 16;
		_byAudioGuid_Enc = new byte[16];
		System.arraycopy(data, nOffset, _byAudioGuid_Enc, 0, 16);
		nOffset += 16;
		// Read as a signed short, so rates above 32767 come out negative.
		_wSampleRate = NetworkUtil.byteArrayToShort(data, nOffset);
		nOffset += 2;
		_bySampleSize = data[nOffset];
		nOffset += 1;
		_byAudioCHCnt = data[nOffset];
		++nOffset;	
		_dwReserved = NetworkUtil.byteArrayToInt(data, nOffset);
	}
}
