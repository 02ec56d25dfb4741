/*
 * Builds the extended event-log request. The constructor sets the packet ID and the defaults, and
 * getLength sizes the payload from the major and minor counts. setPacket writes the header and
 * then each field in a fixed order, which must match those sizes.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_EventLog_Ex extends NetHdr_Packet
{
	public long			dSerial;

	public int			nFlag;
	public long			tFrom;
	public long			tTo;
	public int          nMajorCnt = 0;
	public byte[] aMajorArray;
	public int			nMinorCnt;
	public byte[] aMinorArray;
	public int			nFromLevel;
	public int			nToLevel;
	public long			dMacAddress;
	public int			dIpAddress;
	public short		dPort;
	public int			nChannel;
	public int			nLogCount;
	
	public NetRequest_EventLog_Ex()
	{
		mPacketID   = mFocusPacketID.id_request_log_file_Ex;
		dSerial     = 0;
		nFlag       = 0;
		tFrom       = 0;
		tTo         = 0;
		nMajorCnt = 1;
        aMajorArray=null;
		nMinorCnt   = 0;
        aMinorArray = null;
		nFromLevel  = 0;
		nToLevel    = 0;
		dMacAddress = 0;
		dIpAddress  = 0;
		dPort       = 0;
		nChannel    = 0;
		nLogCount   = 100;
	}
	@Override
	public int getLength()
	{
		// With the defaults (one major entry, no minor entries) the payload past the header is 67
		// bytes, and each major or minor entry adds one byte.
		return super.getLength() + 8 + 4 + 8 + 8 + 4 + this.nMajorCnt + 4 + this.nMinorCnt + 4 + 4 + 8 + 4 + 2 + 4 + 4;
	}
	
	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		// The payload size, which is the total minus the header, is stored before super.setPacket
		// writes the header.
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);
		
		NetworkUtil.longToBytes (buf, ofs, dSerial);
		ofs += 8;
		NetworkUtil.intToByte   (buf, ofs, nFlag);
		ofs += 4;
		NetworkUtil.longToBytes (buf, ofs, tFrom);
		ofs += 8;
		NetworkUtil.longToBytes (buf, ofs, tTo);
		ofs += 8;
		NetworkUtil.intToByte   (buf, ofs, this.nMajorCnt);
		ofs += 4;
		// The major array is rebuilt here with every entry set to 2, so whatever aMajorArray held
		// beforehand is not what gets sent.
		if (this.nMajorCnt > 0) {
            this.aMajorArray = new byte[this.nMajorCnt];
            for (int i = 0; i < this.nMajorCnt; ++i) {
                this.aMajorArray[i] = 2;
                buf[ofs] = this.aMajorArray[i];
                ++ofs;
            }
        }
		NetworkUtil.intToByte   (buf, ofs, nMinorCnt);
		ofs += 4;
		// aMinorArray must hold at least nMinorCnt bytes whenever nMinorCnt is positive.
		if (nMinorCnt > 0) {
			for (int i = 0; i < nMinorCnt; ++i) {
				buf[ofs] = this.aMinorArray[i];
				ofs += 1;
			}
		}
		NetworkUtil.intToByte   (buf, ofs, nFromLevel);
		ofs += 4;
		NetworkUtil.intToByte   (buf, ofs, nToLevel);
		ofs += 4;
		NetworkUtil.longToBytes (buf, ofs, dMacAddress);
		ofs += 8;
		NetworkUtil.longToBytes (buf, ofs, dIpAddress);
		ofs += 4;
		NetworkUtil.shortToByte (buf, ofs, dPort);
		ofs += 2;
		NetworkUtil.intToByte   (buf, ofs, nChannel);
		ofs += 4;
		// The count sent is always 50, which overrides both the constructor's 100 and any value a
		// caller set.
		this.nLogCount = 50;
		NetworkUtil.intToByte   (buf, ofs, this.nLogCount);
		ofs += 4;
		
		return ofs;
	}
}
