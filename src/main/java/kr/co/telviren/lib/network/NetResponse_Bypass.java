/*
 * Reads a newline-separated text reply into device capability flags and a camera count. Only a
 * reply whose first line is "[DEVICE_INFO]", in any letter case, sets anything beyond the resets.
 */
package kr.co.telviren.lib.network;

public class NetResponse_Bypass extends NetHdr_Packet
{
	public static final String DEBUG_TAG = "[BYPASS]";
	
	//[DEVICE_INFO]
	public boolean isDeviceInfo = false;
	
	//DUAL_STREAM=TRUE
	public boolean bDualStream = false;
	
	//VOD_DUAL_STREAM=TRUE
	public boolean bVODDualStream = false;
	
	//VOD_EX_CTL=TRUE
	public boolean bVODExCtrl = false;
	
	//VOD_SYNC=TRUE
	public boolean bVODSync = false;
	
	//CAM_MAX=4
	public int nMaxCh = 16;
	
	public NetResponse_Bypass()
	{		
	}	
	
	public void parseData(byte[] data, int dataSize)
	{
		// Only these three flags are reset; bVODExCtrl, bVODSync and nMaxCh keep their earlier
		// values unless a new line sets them.
		isDeviceInfo = false;
		bDualStream = false;
		bVODDualStream = false;
		// The whole array is decoded with the platform default charset.
		String bypassMsg = new String(data);
		String[] bypassValues = bypassMsg.split("\n");
		
		if(bypassValues[0].equalsIgnoreCase("[DEVICE_INFO]") == true)
		{
			isDeviceInfo = true;
			for( int i = 1; i < bypassValues.length; i++ )
			{
			    // Each matching line must be KEY=VALUE: one with no "=" throws
			    // ArrayIndexOutOfBoundsException, and a non-numeric CAM_MAX makes parseInt throw.
			    // For example, "CAM_MAX=4" sets nMaxCh to 4.
			    if( bypassValues[i].contains("CAM_MAX") )
			    {
			        nMaxCh = Integer.parseInt( (bypassValues[i].split("="))[1] );
			    }
			    
			    // Using startsWith rather than contains keeps "VOD_DUAL_STREAM=TRUE" from also
			    // setting bDualStream.
			    if( bypassValues[i].startsWith("DUAL_STREAM") )
			    {
			        if( (bypassValues[i].split("="))[1].equalsIgnoreCase("TRUE") == true )
			            bDualStream = true;
			        else
			            bDualStream = false;
			    }
			    if( bypassValues[i].contains("VOD_DUAL_STREAM") )
			    {
			        if( (bypassValues[i].split("="))[1].equalsIgnoreCase("TRUE") == true )
			            bVODDualStream = true;
			        else
			            bVODDualStream = false;
			    }
			    
			    if( bypassValues[i].contains("VOD_EX_CTL") )
			    {
			        if( (bypassValues[i].split("="))[1].equalsIgnoreCase("TRUE") == true )
			        	bVODExCtrl = true;
			        else
			        	bVODExCtrl = false;
			    }
			    
			    if( bypassValues[i].contains("VOD_SYNC") )
			    {
			        if( (bypassValues[i].split("="))[1].equalsIgnoreCase("TRUE") == true )
			        	bVODSync = true;
			        else
			        	bVODSync = false;
			    }
			}
		}
	}
}
