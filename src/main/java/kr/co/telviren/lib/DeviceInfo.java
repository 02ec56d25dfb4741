/*
 * Holds one site's connection settings, copied in by DBManager.readDB, and per-channel flag arrays
 * sized by SetMaxCam.
 */
package kr.co.telviren.lib;

public class DeviceInfo {

	public static final	int MAX_CH = 16;

	public boolean[]		cameraExist = null;
	public boolean[]		lockPermit = null;
	public boolean[]		ptzExist = null;
	public boolean[]		recording = null;


	public boolean			search, playback, backup;
	public boolean			shutdown, menuQuickSetup, menuDevice, menuRec, menuNetwork, menuBackup, menuSystem;
	public boolean			PTZ;
	public int 				chMask, chMax;

	public int 				id = -1;
	public String			siteName = "";
	public String 			siteIP = "";
	public int 				sitePort = 0;		
	public String 			userID = "";
	public String 			userPW = "";
	public int 				webPort = 0;
	public int 				p2pType = 1;

	public DeviceInfo()
	{
		chMax = MAX_CH;		
	}

	/**
	 * Replaces all four arrays with new ones of length max, so earlier values are lost; each
	 * channel starts with camera present and recording on, and lock and PTZ off. Before the first
	 * call the arrays are null while chMax is already 16.
	 */
	public void SetMaxCam(int max)
	{ 
		chMax = max;
		
		cameraExist = new boolean[chMax];
		lockPermit = new boolean[chMax];
		ptzExist	= new boolean[chMax];
		recording 	= new boolean[chMax];
		
		for( int i = 0; i < chMax; i++)
		{
			cameraExist[i] = true;
			lockPermit[i] = false;				
			ptzExist[i] = false;
			recording[i] = true;
		}
	}

}
