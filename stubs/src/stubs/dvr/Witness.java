package stubs.dvr;

import org.jcodec.codecs.h264.H264Decoder;

/**
 * Stands in for a DVR channel's portable (witness) recording: what the DVR stand-in counted of the
 * stream a phone sends to one channel. Read-only for tests.
 */
public final class Witness
{
	private final int ch;
	private final H264Decoder dec = new H264Decoder();
	private volatile String key = "", metadata = "";
	private volatile int video, audio, width, height, colour = -1, videoAtMetadata = -1;

	Witness(int ch)
	{
		this.ch = ch;
	}

	public String getKey() { return key; }
	public String getMetadata() { return metadata; }
	/** How many video packets had come when the metadata came, -1 before it. */
	public int getVideoAtMetadata() { return videoAtMetadata; }
	public int getVideo() { return video; }
	public int getAudio() { return audio; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	/** RGB of the centre of the latest decoded picture, -1 before the first. */
	public int getColour() { return colour; }

	synchronized void key(String key, String metadata)
	{
		this.key = key;
		if (metadata != null)
		{
			this.metadata = metadata;
			if (videoAtMetadata < 0)
				videoAtMetadata = video;
		}
		print();
	}

	synchronized void video(int w, int h, byte[] au)
	{
		video++;
		width = w;
		height = h;
		int c = DvrStream.centre(dec, au, w, h);
		if (c >= 0)
			colour = c;
		if (video % 25 == 1)
			print();
	}

	synchronized void audio()
	{
		audio++;
	}

	void print()
	{
		System.out.println(String.format("witness ch%d: key=%s metadata=%s video=%d audio=%d picture=%dx%d colour=%06x",
				ch + 1, key, metadata, video, audio, width, height, colour));
	}
}
