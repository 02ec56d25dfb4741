package stubs.dvr;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stands in for a DVR's settings and recordings: the state of the DVR stand-in, read from its plain
 * data file (key=value lines, # comments; see stubs/dvr.txt for the keys).
 */
final class DvrData
{
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter YMDHMS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	final Properties p = new Properties();
	final int channels;
	final String[] titles;
	/** Picture colour RRGGBB of each channel's camera, -1 for a channel without camera. */
	final int[] colours;
	final String[][] presets;
	/** Tone (Hz) of each channel's sound, 0 for none; true where it is G.711 a-law (else u-law). */
	final int[] sounds;
	final boolean[] alaw;
	/** POS receipt lines of each channel, one a second in its stream. */
	final String[][] pos;
	final boolean[] portable;
	final byte[] relays;
	/** Recorded minutes of the day (all channels), by yyyyMMdd. */
	final TreeMap<Integer, boolean[]> rec = new TreeMap<>();
	/** Event log by serial: yyyyMMddHHmmss, major, minor, channel, manager. */
	final TreeMap<Long, String[]> events = new TreeMap<>();
	final boolean eventLogEx;
	final int logPage, encrypt;

	DvrData(String file) throws IOException
	{
		try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8))
		{
			p.load(in);
		}
		channels = Integer.parseInt(p.getProperty("channels"));
		titles = new String[channels];
		colours = new int[channels];
		presets = new String[channels][];
		sounds = new int[channels];
		alaw = new boolean[channels];
		pos = new String[channels][];
		portable = new boolean[channels];
		for (int i = 0; i < channels; i++)
		{
			titles[i] = p.getProperty("title." + i, "CH" + (i + 1));
			colours[i] = Integer.parseInt(p.getProperty("colour." + i, "-1"), 16);
			String s = p.getProperty("presets." + i, "");
			presets[i] = s.isEmpty() ? new String[0] : s.split(",");
			String[] sound = p.getProperty("sound." + i, "0").split(",");
			sounds[i] = Integer.parseInt(sound[0]);
			alaw[i] = sound.length > 1 && sound[1].equals("alaw");
			s = p.getProperty("pos." + i, "");
			pos[i] = s.isEmpty() ? new String[0] : s.split("\\|");
		}
		for (String ch : p.getProperty("portable", "").split(","))
			if (!ch.isEmpty())
				portable[Integer.parseInt(ch)] = true;
		String[] r = p.getProperty("relays", "").split(",");
		relays = new byte[r[0].isEmpty() ? 0 : r.length];
		for (int i = 0; i < relays.length; i++)
			relays[i] = Byte.parseByte(r[i]);
		for (String key : p.stringPropertyNames())
		{
			if (key.startsWith("rec."))
			{
				boolean[] min = new boolean[1440];
				for (String range : p.getProperty(key).split(","))
				{
					String[] ft = range.split("-");
					for (int m = minute(ft[0]); m <= minute(ft[1]); m++)
						min[m] = true;
				}
				rec.put(Integer.parseInt(key.substring(4)), min);
			}
			else if (key.startsWith("event."))
				events.put(Long.parseLong(key.substring(6)), p.getProperty(key).split(",", -1));
		}
		eventLogEx = Boolean.parseBoolean(p.getProperty("eventlog_ex", "true"));
		logPage = Integer.parseInt(p.getProperty("log_page", "50"));
		encrypt = Integer.parseInt(p.getProperty("encrypt", "0"));
	}

	private static int minute(String hhmm)
	{
		String[] hm = hhmm.trim().split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	static int ymd(LocalDateTime t)
	{
		return Integer.parseInt(t.format(YMD));
	}

	static int hms(LocalDateTime t)
	{
		return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
	}

	static LocalDateTime at(int ymd, int hms)
	{
		return LocalDate.parse(Integer.toString(ymd), YMD).atTime(hms / 10000, hms / 100 % 100, hms % 100);
	}

	boolean recorded(LocalDateTime t)
	{
		boolean[] min = rec.get(ymd(t));
		return min != null && min[t.getHour() * 60 + t.getMinute()];
	}

	/** The first recorded moment at or after t (dir > 0) or at or before t (dir < 0); null if none. */
	LocalDateTime next(LocalDateTime t, int dir)
	{
		int day = ymd(t), from = t.getHour() * 60 + t.getMinute();
		for (Map.Entry<Integer, boolean[]> e : (dir > 0 ? rec.tailMap(day, true) : rec.headMap(day, true).descendingMap()).entrySet())
		{
			boolean same = e.getKey() == day;
			for (int m = same ? from : dir > 0 ? 0 : 1439; m >= 0 && m < 1440; m += dir > 0 ? 1 : -1)
				if (e.getValue()[m])
					return same && m == from ? t : at(e.getKey(), (m / 60) * 10000 + (m % 60) * 100 + (dir > 0 ? 0 : 59));
		}
		return null;
	}
}
