/*
 * Holds one video frame with its channel, timing, size, decoder type and channel title, in public
 * fields with no behaviour.
 */
package kr.co.telviren.lib.source;

public class VideoPacket
{
	public int		ch;
	public int		len;
	public byte[]	data;
	public int		date;
	public int		time;
	public int		msec;
	public int		packetTime;
	public int		packetType;
	public int		width;
	public int		height;
	public int		decoderType;
	public String	ch_title;

	public int		sqNum;
	public int		frameRate;
	public int		frameType;
}
