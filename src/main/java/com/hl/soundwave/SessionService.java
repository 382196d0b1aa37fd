package com.hl.soundwave;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.hl.robotapp.activity.LeadfourActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The sound modem. A frame is two symbols of the marker tone, then the bytes [order, length,
 * UTF-8 text] zero-padded to whole blocks of BLOCK bytes, each block followed by its Reed–Solomon
 * parity, sent high nibble first, one tone per nibble, then one silent symbol. PCM 16-bit mono.
 */
public class SessionService implements Settings
{
	static final int RATE = 44100;

	/** Samples per symbol (23 ms); a DFT bin is RATE / N = 43 Hz. */
	static final int N = 1024;

	/** Data bytes per Reed–Solomon block. */
	static final int BLOCK = 16;

	/** The marker's tone; tones (nibbles 0..15, a gap, the marker) are three bins apart, 1.7 to 3.9 kHz. */
	private static final int MARK = 17;

	private LeadfourActivity activity;

	private volatile Thread player, recorder;

	private volatile String received;

	public void init(LeadfourActivity mainActivity)
	{
		activity = mainActivity;
	}

	/** Plays data as a frame carrying order, then posts 4 to the activity. */
	public void startSession(String data, int order)
	{
		byte[] text = data.getBytes(StandardCharsets.UTF_8);
		// The two header bytes plus the text are rounded up to whole blocks; for example, 20 text
		// bytes give 22, which rounds to 32, or 2 blocks.
		byte[] frame = new byte[(text.length + 2 + BLOCK - 1) / BLOCK * BLOCK];
		frame[0] = (byte) order;
		frame[1] = (byte) text.length;
		System.arraycopy(text, 0, frame, 2, text.length);
		final int buf = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// There are 2 marker symbols, then two nibble symbols per coded byte; one block gives 2 +
		// 2 * (16 + kParityBytes).
		int blocks = frame.length / BLOCK, syms = 2 + blocks * (BLOCK + kParityBytes) * 2;
		// one silent symbol, and a buffer of silence so release() comes after the tones have played
		final byte[] pcm = new byte[(syms + 1) * N * 2 + buf];
		tone(pcm, 0, MARK);
		tone(pcm, 1, MARK);
		for (int i = 0; i < blocks; i++)
		{
			byte[] c = ReedSolomon.encode(Arrays.copyOfRange(frame, i * BLOCK, i * BLOCK + BLOCK));
			for (int j = 0; j < c.length * 2; j++)
				tone(pcm, 2 + i * c.length * 2 + j, (c[j / 2] >> (j % 2 == 0 ? 4 : 0)) & 15);
		}
		player = new Thread()
		{
			public void run()
			{
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, buf, AudioTrack.MODE_STREAM);
				track.play();
				// sessionReset and stopListening clear player, which ends the loop after the
				// current write.
				for (int i = 0; i < pcm.length && player == this; i += buf)
					track.write(pcm, i, Math.min(buf, pcm.length - i));
				track.stop();
				track.release();
				// Message 4 is posted even when playback was stopped early.
				activity.myHandler.sendEmptyMessage(4);
			}
		};
		player.start();
	}

	private static double freq(int tone)
	{
		// Tone t sits exactly on DFT bin 40 + 3t. Tone 0 is bin 40, about 1723 Hz, and MARK (17)
		// is bin 91, about 3919 Hz.
		return (40 + 3 * tone) * (double) RATE / N;
	}

	/** Writes symbol number sym as little-endian samples of the given tone. */
	private static void tone(byte[] pcm, int sym, int tone)
	{
		for (int i = 0; i < N; i++)
		{
			// An amplitude of 16000 keeps v within a 16-bit sample. The low byte is written first.
			int v = (int) (16000 * Math.sin(2 * Math.PI * freq(tone) * i / RATE));
			pcm[(sym * N + i) * 2] = (byte) v;
			pcm[(sym * N + i) * 2 + 1] = (byte) (v >> 8);
		}
	}

	/** Stops the playback. */
	public void sessionReset()
	{
		player = null;
	}

	/** Records and decodes frames until stopListening(); each one found is kept for getReceived(). */
	public void listen()
	{
		received = null;
		recorder = new Thread()
		{
			short[] s = new short[RATE];

			/** Starts with two symbols of silence, room for the look-back before the first window. */
			int len = 2 * N;

			AudioRecord rec;

			/** Reads until s holds end samples; false once stopped. */
			boolean fill(int end)
			{
				while (len < end)
				{
					if (recorder != this)
						return false;
					if (end > s.length)
						s = Arrays.copyOf(s, end * 2);
					// A negative read result (an error code) adds nothing; the loop keeps reading
					// until stopped.
					len += Math.max(0, rec.read(s, len, end - len));
				}
				return true;
			}

			/** Goertzel power of the tone in the symbol-long window at p. */
			double power(int p, int tone)
			{
				double w = 2 * Math.cos(2 * Math.PI * freq(tone) / RATE), a = 0, b = 0;
				for (int i = p; i < p + N; i++)
				{
					double t = s[i] + w * a - b;
					b = a;
					a = t;
				}
				return a * a + b * b - w * a * b;
			}

			/** The strongest nibble tone in the window at p. */
			int symbol(int p)
			{
				int best = 0;
				for (int j = 1; j < 16; j++)
					if (power(p, j) > power(p, best))
						best = j;
				return best;
			}

			/** Whether the marker holds more power than all nibble tones together in the window at p. */
			boolean marked(int p)
			{
				double others = 0;
				for (int j = 0; j < 16; j++)
					others += power(p, j);
				// The marker has to beat the sum of all 16 nibble tones, not just the strongest
				// one.
				return power(p, MARK) > others;
			}

			/** Decodes the frame whose data begins at d; returns its end, or -1. */
			int frame(int d)
			{
				byte[] all = null;
				// The block count is known only once the first block is corrected and its length
				// byte read; until then it is 1.
				int blocks = 1;
				for (int i = 0; i < blocks; i++)
				{
					byte[] c = new byte[BLOCK + kParityBytes];
					for (int j = 0; j < c.length * 2; j++)
					{
						int p = d + (i * c.length * 2 + j) * N;
						if (!fill(p + N))
							return -1;
						// c starts zeroed, so OR-ing puts the high nibble first and then the low
						// one.
						c[j / 2] |= symbol(p) << (j % 2 == 0 ? 4 : 0);
					}
					if (!ReedSolomon.correct(c))
						return -1;
					if (i == 0)
					{
						// This uses the same rounding as startSession, so both sides agree on the
						// block count.
						blocks = ((c[1] & 255) + 2 + BLOCK - 1) / BLOCK;
						all = new byte[blocks * BLOCK];
					}
					System.arraycopy(c, 0, all, i * BLOCK, BLOCK);
				}
				// Each decoded frame overwrites received; only the latest one is kept.
				received = new String(all, 2, all[1] & 255, StandardCharsets.UTF_8);
				return d + blocks * (BLOCK + kParityBytes) * 2 * N;
			}

			public void run()
			{
				int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), N * 2);
				rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				rec.startRecording();
				int p = 2 * N;
				// 4N samples past p cover the marker scan, which runs from p - 3N/2 to the end of
				// its last window at p + 7N/2.
				while (fill(p + 4 * N))
				{
					int end = -1;
					if (marked(p) && marked(p + N))
					{
						// the marker's power is at least half its peak for windows overlapping it by
						// 0.7 or more, a run centred N/2 after the marker begins, 3N/2 before the data
						double[] e = new double[97];
						int top = 0, a, b;
						for (int i = 0; i < e.length; i++)
							if ((e[i] = power(p - 3 * N / 2 + i * N / 24, MARK)) > e[top])
								top = i;
						for (a = top; a > 0 && e[a - 1] >= e[top] / 2; a--);
						for (b = top; b < e.length - 1 && e[b + 1] >= e[top] / 2; b++);
						// Index (a + b) / 2 times N/24 gives (a + b) * N/48 past the scan's start.
						int mid = p - 3 * N / 2 + (a + b) * N / 48;
						end = frame(mid + 3 * N / 2);
					}
					// Without a frame, the search moves by a quarter symbol; after one, it resumes
					// where that frame ended.
					p = end < 0 ? p + N / 4 : end;
					// Past one second of samples, the buffer is shifted so p returns to 2N and
					// keeps the 2N samples of look-back before it.
					if (p > RATE)
					{
						System.arraycopy(s, p - 2 * N, s, 0, len - (p - 2 * N));
						len -= p - 2 * N;
						p = 2 * N;
					}
				}
				rec.stop();
				rec.release();
			}
		};
		recorder.start();
	}

	/** The text of the last frame heard since listen(), or null. */
	public String getReceived()
	{
		return received;
	}

	/** Stops recording and playback. */
	public void stopListening()
	{
		recorder = null;
		player = null;
	}
}
