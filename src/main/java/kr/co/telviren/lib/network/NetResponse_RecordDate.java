/*
 * Turns a 32-bit mask, where bit i stands for day i+1, into either per-day flags or the latest and
 * next-latest marked days. The is_latest flag picks which of the two parseData fills.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import java.util.Arrays;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_RecordDate extends NetHdr_Packet {

	// Member Variables
	public boolean[] bArrRecDate = new boolean[31];
	public int nLatestDate = 0;
	public int nLastDataDate = 0;

	public NetResponse_RecordDate() {
		nLatestDate = 0;
		nLastDataDate = 0;
		Arrays.fill(bArrRecDate, Boolean.FALSE);
	}

	public void parseData(byte[] data, int len, boolean is_latest) {
	
		// Only the flags are cleared. nLatestDate and nLastDataDate keep earlier values when the
		// mask is zero or has no lower bit set.
		Arrays.fill(bArrRecDate, Boolean.FALSE);
		
		int nIndex = 0;
		// The int is widened to long, so a mask with bit 31 set is negative and returns early.
		long nRecDate = NetworkUtil.byteArrayToInt(data, nIndex);
		if (is_latest) {
			if (nRecDate > 0) {
				for (int i = 0; i < 31; i++) {
					long nBit = (1 << i) & nRecDate;
					if (nBit > 0)
						nLatestDate = i + 1;
				}
				// For example, mask 0b10110 (bits 1, 2 and 4) gives nLatestDate 5, and scanning
				// below it gives nLastDataDate 3.
				if (nLatestDate != 0) {
					for (int i = 0; i < (nLatestDate - 1); i++) {
						long nBit = (1 << i) & nRecDate;
						if (nBit > 0)
							nLastDataDate = i + 1;
					}
				}
			} else {
				return;
			}
		} else {
			if (nRecDate > 0) {
				for (int i = 0; i < 31; i++) {
					long nBit = (1 << i);
					if ( (nRecDate & nBit) == nBit)
						bArrRecDate[i] = true;
					else
						bArrRecDate[i] = false;
					if (bArrRecDate[i])
						nLatestDate = i + 1;
					Log.i("NetResponse_RecordDate", "### REC_DATE["+(i+1)+"]REC["+bArrRecDate[i]+"]");
				}
			} else {
				return;
			}
		}
	}
}
