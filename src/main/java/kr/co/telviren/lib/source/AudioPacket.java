/*
 * Holds one audio frame with its channel, format and timing in public fields only; it has no
 * behaviour.
 */
package kr.co.telviren.lib.source;

public class AudioPacket
{
	public int		ch;
	public int		len;
	public byte[]	data;
	public int		audioChannel;
	public int		codecType;
	public int		samplingrate;
	public int		bitrate;
	public int		subType;
	public int		size;

	public int		sqNum;
	public int		bitsPerChannel;
	public int		time;
	public int		msec;
}
