/*
 * Scans per-channel minute maps for one day to find the earliest recorded minute (bFirst) or the
 * latest one across all channels. The result is stored in szRecTime as a four-digit HHMM string.
 * The body is a channel-count byte, then for each channel one skipped byte followed by 1440 minute
 * bytes, where a nonzero byte marks a recorded minute.
 */
package kr.co.telviren.lib.network;

public class NetResponse_RecordTime extends NetHdr_Packet {
	// Member Variables
	String szRecTime;

	public NetResponse_RecordTime() {
		szRecTime = "0";
	}

	public void parseData(byte[] data, int len, boolean bFirst) {
		int nCh = data[0];
		int nOffset = 1;
		int nTime = 0;
		int nTime_index = 0;
		boolean bFirstData = true;
		if (bFirst) {
			for (int i = 0; i < nCh; i++) {
				nOffset += 1;
				// The value 1440 acts as a sentinel, so an empty channel never lowers the minimum.
				nTime_index = 24 * 60; // no recording on this channel
				for (int j = 0; j < 24 * 60; j++) {
					if (data[nOffset + j] != 0) {
						nTime_index = j;
						break;
					}
				}
				if (bFirstData == true && nTime_index < 24 * 60) {
					nTime = nTime_index;
					bFirstData = false;
				} else if (nTime_index < nTime)
					nTime = nTime_index;
				nOffset += 24 * 60;
			}
		} else {
			for (int i = 0; i < nCh; i++) {
				nOffset += 1;
				// nTime_index is not reset per channel, so an empty channel repeats the previous
				// channel's last minute.
				for (int j = 0; j < 24 * 60; j++) {
					if (data[nOffset + j] != 0) {
						nTime_index = j;
					}
				}
				if (bFirstData == true && nTime == 0) {
					nTime = nTime_index;
					bFirstData = false;
				} else if (nTime_index > nTime)
					nTime = nTime_index;
				nOffset += 24 * 60;
			}
		}
		// Minute 0 is treated the same as no data and yields "0000". For example, 605 gives hour
		// 10 and minute 5, which formats as "1005".
		if (nTime != 0) {
			int nHour = nTime / 60;
			int nMin = nTime % 60;
			String szHour = "00";
			String szMin = "00";
			if (nHour < 10)
				szHour = "0" + nHour;
			else
				szHour = String.valueOf(nHour);
			if (nMin < 10)
				szMin = "0" + nMin;
			else
				szMin = String.valueOf(nMin);
			szRecTime = szHour + szMin;
		} else {
			szRecTime = "0000";
		}
	}
}
