/*
 * Decodes a login response into device capability fields, per-camera PTZ records and per-camera
 * preset name lists. The body starts with a 19-byte header: a 2-byte camera count, a 1-byte device
 * type and four 4-byte masks. Next comes a PTZ area laid out for 32 channels of 10 bytes each,
 * then per-camera preset groups padded out to 32 channels, and finally a two-way-audio byte. Both
 * lists are appended to and never cleared.
 */
package kr.co.telviren.lib.network;

import java.util.ArrayList;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_Login extends NetHdr_Packet {
	
	public short maxCam = 0;
	public byte typeOfDevice = 0;
	public int maskCamera = 0;
	public int maskRecord = 0;
	public int maskPermission = 0;
	public int maskFunction = 0;

	/**
	 * Held as a signed byte, so counts above 127 read as negative and fail the greater-than-zero
	 * test.
	 */
	private byte numOfPreset = 0;
	public short presetNameLength = 0;
	public String presetName = null;
	public byte twoWayAudio = 0;

	public ArrayList<PTZ_Info> PTZ_Info_List = new ArrayList<PTZ_Info>();
	public ArrayList<Preset_Info> Preset_Info_List = new ArrayList<Preset_Info>();
		
	class PTZ_Info {
		public int ptzAction = 0;
		public int ptzActionEx = 0;
		public byte maxLight = 0;
		public byte maxAux = 0;
		public byte maxSensor = 0;
		public byte maxAlarm = 0;

		public PTZ_Info() {}
	}
	
	class Preset_Info {
		public int presetNo = 0;
		public String[] presetName;
		
		/**
		 * The array is sized to the preset count, and a slot stays null when its name length is
		 * zero.
		 */
		public Preset_Info(int no) {
			presetNo = no;
			presetName = new String[no];
		}
		
		public void Release() {
			for(int i=0 ; i<presetNo ; i++)
				presetName[i] = null;			
		}
	}

	
	public void parseData(byte[] data, int len) {
		int index = 0;
		maxCam = NetworkUtil.byteArrayToShort(data, index);
		index += 2;
		typeOfDevice = data[index];
		index += 1;
		maskCamera = NetworkUtil.byteArrayToInt(data, index);
		index += 4;
		maskRecord = NetworkUtil.byteArrayToInt(data, index);
		index += 4;
		maskPermission = NetworkUtil.byteArrayToInt(data, index);
		index += 4;
		maskFunction = NetworkUtil.byteArrayToInt(data, index);
		index += 4;
		
		short i = 0;
		
		// PTZ Information
		if (maxCam != 0) {
			for (i=0; i < maxCam; i++) {
				PTZ_Info ptz_info = new PTZ_Info();
				ptz_info.ptzAction = NetworkUtil.byteArrayToInt(data, index);
				index += 4;
				ptz_info.ptzActionEx = NetworkUtil.byteArrayToInt(data, index);
				index += 4;
				ptz_info.maxSensor = data[index];
				index += 1;
				ptz_info.maxAlarm = data[index];
				index += 1;
				PTZ_Info_List.add(ptz_info);
			}
			// The PTZ area always spans 320 bytes. For example, maxCam 4 reads 40 bytes and then
			// skips 280. The maxLight and maxAux fields are never filled from the data.
			index += (32 - maxCam) * 10; //channel개수에 따라서 차지하지 않는 채널이 무시하기 위해	
		} else {
			index += 32 * 10; //기본 채널수 32에 대한 처리
		}	
		
		// Preset Information
		if (maxCam != 0) {
			for (i=0; i < maxCam; i++) {
				numOfPreset = data[index];
				index += 1;
				
				if (numOfPreset > 0) {
					Preset_Info preset_info = new Preset_Info(numOfPreset);
					for(int j=0 ; j<numOfPreset ; j++) {
						presetNameLength = NetworkUtil.byteArrayToShort(data, index);
						index += 2;
						if(presetNameLength > 0) {
							// Decoded with the platform default charset, not EUC-KR as the event
							// log uses.
							presetName = new String(data, index, presetNameLength);
							index += presetNameLength;
							preset_info.presetName[j] = presetName;
						}
					}
					// Cameras with no presets add no entry, so list positions need not match
					// camera numbers.
					Preset_Info_List.add(preset_info);
				}
			}
			// Each of the 32 - maxCam unused channels is counted as one byte, the size of a single
			// zero preset count.
			index += 32 - maxCam;
		} else {
			index += 32; //기본 채널수 32에 대한 처리
		}
		// This is the last byte read, and len is never checked against the offset.
		twoWayAudio = data[index];
	}
	
}
