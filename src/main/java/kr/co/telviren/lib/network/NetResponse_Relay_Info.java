package kr.co.telviren.lib.network;

public class NetResponse_Relay_Info extends NetHdr_Packet {

	public byte 	_RelayCnt; 
	public byte[] 	_RelayInfo; 
	
	public void parseData(byte[] data, int len) {
		int i;
		int nOffset = 0;
		_RelayCnt = data[nOffset]; // 릴레이 개수.
		++nOffset;
		_RelayInfo = new byte[_RelayCnt]; // 릴레이 개수  배열.
		for (i=0; i < _RelayCnt; i++) 
		{// device가 가진 alarm 출력..
			_RelayInfo[i] = data[nOffset]; 
			++nOffset;
		}
	}
	
	
}
