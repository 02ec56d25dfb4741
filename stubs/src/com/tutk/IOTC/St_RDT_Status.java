package com.tutk.IOTC;

/**
 * Stands in for the P2P SDK's RDT channel status: only the count of bytes waiting to be read.
 */
public class St_RDT_Status
{
	public int BufSizeInRecvQueue;
}
