package kr.co.telviren.lib.network;

/** The body of NetRequest_Device_Detach: deviceID. */
public class NetRequest_Device_Regcheck extends NetRequest_Device_Detach
{
	public NetRequest_Device_Regcheck()
	{
		mPacketID = mFocusPacketID.id_request_chk_reg_device;
	}
}
