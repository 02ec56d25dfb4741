/*
 * Decodes a binary device-information reply into nested holder objects: fixed device details,
 * software and hardware versions, network settings and one record per video channel. Strings are a
 * 2-byte length followed by EUC-KR bytes. Other fields are single bytes, 4-byte ints or fixed
 * 4-byte arrays, read in one fixed order. parseData fills the objects the constructor creates and
 * builds ptzMask from the per-camera flags.
 */
package kr.co.telviren.lib.network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_Deviceinfo extends NetHdr_Packet
{
	public class DeviceFixedInfo
	{
		public  byte	typeOfDevice;
		public  String	cpuType;
		public  int		cpuSpeed;
		public  int		totalRAM;
		public  String	modelName;
		public  String	macAddress;
		public  byte    typeOfVideoInput;
		public  byte	maxVideoCH;
		public  byte	maxAudioCH;
		public  byte	maxSensor;
		public  byte	maxRelay;
		public  byte	maxConnectCH;
		public  byte	networkBandWidth;
		public  byte    videoDecoderType;
		public  byte    audioDecoderType;
		public  int     samplingRate;
		public ArrayList<CamInfo> camInfoList = new ArrayList<CamInfo>();
		
		/**
		 * Removes every camera entry and then nulls the list, so a later parseData on this holder
		 * fails with NullPointerException when it adds cameras.
		 */
		public void Release()
		{
			int listSize = camInfoList.size();
			for(int i=0;i<listSize;i++)
				camInfoList.remove(0);
			camInfoList = null;
		}
	}
	
	public class CamInfo
	{
		public byte		typeOfResolution;
		public byte		recordFPS;
		public byte		recordMode;
		public byte 	ptzCam;
		public String camTitle;
	}
	
	public class Version
	{
		public byte Major;
		public byte Minor;
		public byte Revision;
	}
	
	public class NetworkInfo
	{
		public byte     bDHCP;
		public byte     bAutoDNS;
		public byte[]   IP;
		public byte[]   subnetMask;
		public byte[]   Gateway;
		public byte[]   DNS1;
		public byte[]   DNS2;
		/**
		 * The 4-byte arrays fix how many bytes parseData consumes for each address, since its
		 * loops run to each array's length.
		 */
		public NetworkInfo()
		{
			IP = new byte[4];
			subnetMask = new byte[4];
			Gateway = new byte[4];
			DNS1 = new byte[4];
			DNS2 = new byte[4];
		}
		public void Release()
		{
			IP = null;
			subnetMask = null;
			Gateway = null;
			DNS1 = null;
			DNS2 = null;
		}
	}
	
	public DeviceFixedInfo	DeviceInfo;

	public Version verSW, verHW;
	
	public NetworkInfo netInfo;
	
	//mask if bit is 1, PTZ camera
	public int				ptzMask;
	
	public NetResponse_Deviceinfo()
	{
		DeviceInfo = new DeviceFixedInfo();
		verSW = new Version();
		verHW = new Version();
		netInfo = new NetworkInfo();
		ptzMask = 0;
		
	}
	
	public void parseData(byte[] buff, int ofs)
	{
		// parsing always starts at the beginning of the buffer
		ofs = 0;
		DeviceInfo.typeOfDevice = buff[ofs];
		short cnt;
		ofs += 1;
		
		// Each string is a 2-byte length followed by that many EUC-KR bytes; ofs moves past the
		// string only when decoding succeeds.
		cnt = NetworkUtil.byteArrayToShort(buff, ofs); ofs += 2;
		try {
			DeviceInfo.cpuType      = new String(buff, ofs, cnt, "EUC-KR"); ofs += cnt;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DeviceInfo.cpuSpeed     = NetworkUtil.byteArrayToInt (buff, ofs); ofs += 4;
		DeviceInfo.totalRAM     = NetworkUtil.byteArrayToInt (buff, ofs); ofs += 4;
		
		cnt = NetworkUtil.byteArrayToShort(buff, ofs); ofs += 2;
		try {
			DeviceInfo.modelName    = new String(buff, ofs, cnt, "EUC-KR"); ofs += cnt;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		cnt = NetworkUtil.byteArrayToShort(buff, ofs); ofs += 2;
		try {
			DeviceInfo.macAddress   = new String(buff, ofs, cnt, "EUC-KR"); ofs += cnt;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DeviceInfo.typeOfVideoInput  = buff[ofs]; ofs += 1;
		
		DeviceInfo.maxVideoCH        = buff[ofs]; ofs += 1;
		DeviceInfo.maxAudioCH        = buff[ofs]; ofs += 1;
		DeviceInfo.maxSensor         = buff[ofs]; ofs += 1;
		DeviceInfo.maxRelay          = buff[ofs]; ofs += 1;
		DeviceInfo.maxConnectCH      = buff[ofs]; ofs += 1;
		DeviceInfo.networkBandWidth  = buff[ofs]; ofs += 1;
		
		DeviceInfo.videoDecoderType  = buff[ofs]; ofs += 1;
		DeviceInfo.audioDecoderType  = buff[ofs]; ofs += 1;
		DeviceInfo.samplingRate      = NetworkUtil.byteArrayToInt (buff, ofs); ofs += 4;
		
		// Each version is three raw bytes (major, minor, revision), with software read before
		// hardware.
		verSW.Major = buff[ofs++];
		verSW.Minor = buff[ofs++];
		verSW.Revision = buff[ofs++];

		verHW.Major = buff[ofs++];
		verHW.Minor = buff[ofs++];
		verHW.Revision = buff[ofs++];				

		netInfo.bDHCP = buff[ofs++];
		netInfo.bAutoDNS = buff[ofs++];

		for(int i=0; i < netInfo.IP.length; i++)
		{
			netInfo.IP[i] = buff[ofs++];
		}
		for(int i=0; i < netInfo.subnetMask.length; i++)
		{
			netInfo.subnetMask[i] = buff[ofs++];
		}
		for(int i=0; i < netInfo.Gateway.length; i++)
		{
			netInfo.Gateway[i] = buff[ofs++];
		}
		for(int i=0; i < netInfo.DNS1.length; i++)
		{
			netInfo.DNS1[i] = buff[ofs++];
		}
		for(int i=0; i < netInfo.DNS2.length; i++)
		{
			netInfo.DNS2[i] = buff[ofs++];
		}
				
		ptzMask = 0;
		// maxVideoCH is a signed byte, so a value above 127 reads as negative and no camera
		// records are parsed.
		for(int i = 0; i < DeviceInfo.maxVideoCH; ++i)
		{
			CamInfo Cam = new CamInfo();
		    	    
			cnt = NetworkUtil.byteArrayToShort(buff, ofs); ofs += 2;
			try {
				Cam.camTitle             = new String(buff, ofs, cnt, "EUC-KR"); ofs += cnt;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Cam.typeOfResolution = buff[ofs]; ofs += 1;
			Cam.recordFPS        = buff[ofs]; ofs += 1;
			Cam.recordMode       = buff[ofs]; ofs += 1;
			Cam.ptzCam           = buff[ofs]; ofs += 1;
			// Bit i marks channel i as PTZ. If channels 0 and 2 report 1, ptzMask becomes 0b101,
			// which is 5. Any other ptzCam value leaves the bit clear.
			if( Cam.ptzCam == 1 )
				ptzMask |=  1 << i;
			
			// Cameras are appended, so parsing a second reply into the same instance adds to the
			// earlier entries.
			DeviceInfo.camInfoList.add(Cam);
		}
	}
}
