/*
 * Turns byte payloads into 8-bit stereo PCM at 48 kHz and plays it through an AudioTrack on a
 * dedicated high-priority thread, so data leaves the device as an audio signal. sendFrame and
 * prepareBuffer frame the bytes and modulate them with Manchester-style symbols, a two-frequency
 * bit code, or a pulse-width "tail" code, each after a square-wave preamble. They then pad and
 * soften the samples and publish the result in nextBuffer. startPlayback launches a SenderTask
 * thread. playLoop first plays the startup buffer built in the constructor, then polls nextBuffer,
 * rebuilding the track for each frame. Mode flags, inversion and device tweaks are static and
 * shared by all instances, and the music stream volume is raised while playing and restored
 * afterwards.
 */
package com.newland.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SignalSender {

	private SenderHost host = null;
	private Thread sendThread = null;
	/**
	 * Written by stop() on the caller's thread and read by the play loop, hence volatile.
	 */
	private volatile boolean running = false;

	/**
	 * In this class only playLoop takes it, around each track rebuild and write.
	 */
	private Lock lock = new ReentrantLock();

	private AudioManager audioManager = null;
	private AudioTrack track = null;
	/**
	 * Static, so it is shared across instances; it is released before every track is replaced or
	 * torn down.
	 */
	private static BassBoost bassBoost;

	/**
	 * Startup signal built by render in the constructor and written once when playLoop starts.
	 */
	private byte[] pcmBuffer = null;
	/**
	 * Handoff slot: producers assign a finished buffer and the play loop plays it, then sets it to
	 * null; a second publish before consumption replaces the first.
	 */
	private volatile byte[] nextBuffer = null;
	/**
	 * 40000-byte carrier square wave, written between frames when alternate is set.
	 */
	private byte[] toneBuffer = null;

	/**
	 * Two bytes that render frames and tail-encodes into the startup buffer; the constructor
	 * overwrites them for one device model.
	 */
	private byte[] preamble = { (byte) 0xf1, 0x00 };

	private int maxVolume;
	private int savedVolume;

	/**
	 * Doubled platform minimum, floored at twice toneBuffer's length (so at least 80000 bytes);
	 * every buffer size is raised to at least this.
	 */
	private int minBuffer;

	public SignalSender(SenderHost host) {

		this.host = host;

		String model = Build.MODEL;
		if (Build.MODEL.equalsIgnoreCase("HUAWEI T8951")) {
			preamble[0] = (byte) 0x3d;
			preamble[1] = 0x01;
			// buildTone must run before any buffer is prepared because it sets minBuffer; its mode
			// arguments only affect the length estimate, since render always emits the preamble
			// plus tail encoding.
			buildTone(0, 1, 1);
		} else {
			buildTone(0, 0, 1);
		}

		audioManager = this.host.getAudioManager();
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Initial reading only; setAttenuation re-reads the volume each time playback starts.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Models in this list get a bass boost on every track the loop creates; one other model
		// gets a volume one step below max. Both are static, so later instances keep them.
		if (model.equalsIgnoreCase("MI 2")
				|| model.equalsIgnoreCase("MI 2S")
				|| model.equalsIgnoreCase("MI 2A")
				|| model.equalsIgnoreCase("ZTE V988")
				|| model.equalsIgnoreCase("MOTOROLA XT910")
				|| model.equalsIgnoreCase("HUAWEI P6-U06")
				|| model.equalsIgnoreCase("HUAWEI MT1-U06")
				|| model.equalsIgnoreCase("HUAWEI MT1-T00")
				|| model.equalsIgnoreCase("HUAWEI G520-5000")
				|| model.equalsIgnoreCase("HUAWEI D2-2010")
				|| model.equalsIgnoreCase("HTC Z560E")
				|| model.equalsIgnoreCase("HTC X920E")
				|| model.equalsIgnoreCase("HTC T329T")
				|| model.equalsIgnoreCase("HTC T329D")
				|| model.equalsIgnoreCase("HTC T328W")
				|| model.equalsIgnoreCase("HTC T327W")
				|| model.equalsIgnoreCase("HTC T327T")
				|| model.equalsIgnoreCase("HTC T327D")
				|| model.equalsIgnoreCase("HTC T320E")
				|| model.equalsIgnoreCase("HTC S710D")
				|| model.equalsIgnoreCase("HTC T528T")
				|| model.equalsIgnoreCase("HTC 606W")) {
			bassBoostOn = true;
		} else if (model.equalsIgnoreCase("GT-I9152")) {
			volumeCut = 1;
		}
	}

	/**
	 * Runs on the sender thread. Any failure while creating the first track and writing pcmBuffer
	 * releases the track, restores the volume and reports START_FAILED, and running never becomes
	 * true.
	 */
	final void playLoop() {

		try {
			if (track != null) {
				if (bassBoostOn && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				track.stop();
				track.release();
			}

			// 8-bit stereo means one frame is two bytes (left, right), so all byte counts in the
			// encoders are twice the frame counts.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, minBuffer,
					AudioTrack.MODE_STREAM);
			setAttenuation(volumeCut);
			if (bassBoostOn) {
				try {
					bassBoost = new BassBoost(0, track.getAudioSessionId());
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception e) {
					// the bass boost is optional
				}
			}
			track.play();
			track.write(pcmBuffer, 0, pcmBuffer.length);
			track.flush();
		} catch (Exception e) {
			if (host.isDebug()) {
				e.printStackTrace();
			}
			if (track != null) {
				track.release();
				track = null;
			}
			restoreVolume();
			host.report(SendStatus.START_FAILED);
			return;
		}

		int index;
		int result;

		// Set only after startup succeeded, so isPlaying stays false during startup.
		running = true;

		try {
			playing:
			while (running) {

				try {
					// wait a few rounds for a queued frame
					index = 0;
					// While primed (the last round played a frame) the five rounds pass without
					// sleeping. Otherwise each round sleeps 40 ms, so an idle loop checks about
					// every 200 ms before writing the tone.
					while (index < 5) {
						if (!running) {
							break playing;
						}
						if (nextBuffer != null) {
							break;
						}
						if (primed) {
							index++;
						} else {
							Thread.sleep(40);
							index++;
						}
					}

					lock.lock();
					result = -1;

					try {
						// A new track sized exactly to the frame is created so the whole frame
						// fits its stream buffer. primed then shortens the next wait.
						if (nextBuffer != null) {
							if (bassBoostOn && bassBoost != null) {
								bassBoost.release();
								bassBoost = null;
							}
							track.release();
							track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
									AudioFormat.CHANNEL_OUT_STEREO,
									AudioFormat.ENCODING_PCM_8BIT,
									nextBuffer.length, AudioTrack.MODE_STREAM);
							if (bassBoostOn) {
								try {
									bassBoost = new BassBoost(0, track.getAudioSessionId());
									bassBoost.setStrength((short) 1000);
									bassBoost.setEnabled(true);
								} catch (Exception e) {
									// the bass boost is optional
								}
							}
							track.play();
							result = track
									.write(nextBuffer, 0, nextBuffer.length);
							track.flush();
							nextBuffer = null;
							primed = true;
						} else {
							// With no frame and alternate off, result stays -1 (AudioTrack.ERROR),
							// which the check below does not treat as a failure.
							if (alternate) {
								result = track.write(toneBuffer, 0,
										toneBuffer.length);
								track.flush();
							}
							primed = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Mapping an exception to ERROR_INVALID_OPERATION makes the loop end with
						// WRITE_FAILED.
						result = AudioTrack.ERROR_INVALID_OPERATION;
					} finally {

						lock.unlock();
					}

					// Only these two codes stop the loop; other negative results let it continue.
					if (result == AudioTrack.ERROR_BAD_VALUE
							|| result == AudioTrack.ERROR_INVALID_OPERATION) {
						host.report(SendStatus.WRITE_FAILED);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Runs on every exit: a write failure, stop(), or an unexpected error.
			running = false;
			try {
				if (bassBoostOn && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					track.pause();
				}
				track.release();
			} catch (Exception e) {
				System.err.println("unexcept audiotrack status!");
				e.printStackTrace();
			}
			track = null;

			restoreVolume();
		}
	}

	public int prepareBuffer(byte[] data) {

		// a 200-cycle preamble (8000 bytes) before each mode's frame
		int length = estimateLength(data, manchFlag, fskFlag, rfskFlag)
				+ 8000 * ((manchFlag != 0 ? 1 : 0) + (fskFlag != 0 ? 1 : 0) + (rfskFlag != 0 ? 1 : 0));

		// Rounds up to the next multiple of 20 strictly above minBuffer: a minBuffer of 80000
		// gives 80020.
		if (length < minBuffer) {
			length = (minBuffer / 20 + 1) * 20;
		}

		byte[] buffer = new byte[length];

		// The raw data is modulated without wrapFrame, unlike sendFrame.
		modulate(data, buffer, 0);

		smoothSamples(buffer);
		nextBuffer = buffer;
		return length;
	}

	public synchronized void startPlayback() {

		// Also a no-op while an earlier thread is still finishing its startup or teardown.
		if (isPlaying() || sendThread != null && sendThread.isAlive()) {
			return;
		}
		sendThread = new Thread(new SenderTask(this));

		sendThread.setPriority(Thread.MAX_PRIORITY);
		sendThread.start();
	}

	/**
	 * Returns to the level recorded by the last setAttenuation, i.e. the level before playback
	 * raised it.
	 */
	private void restoreVolume() {
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != savedVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
					0);
		}
	}

	/**
	 * Byte count per mode. Manchester: (2n+5) encoded bytes times 16 symbols plus 16 lead symbols,
	 * 10 bytes per symbol, plus a 400-byte trailer. Two-frequency code: 12 symbol widths per bit
	 * plus 60 overhead symbols. Modes 3 and 4 send two frames, so their size is doubled.
	 */
	private int estimateLength(byte[] data, int manch, int fsk, int rfsk) {
		int length = 0;

		if (manch == 1 || manch == 2) {

			length = ((data.length * 2 + 5) * 16 + 16) * 2 * 5 + 400;
			length += 10;
		} else if (manch == 3 || manch == 4) {

			length = (((data.length * 2 + 5) * 16 + 16) * 2 * 5 + 400) * 2;
			length += 10;
		}

		if (fsk == 1 || fsk == 2) {

			length += (8 * data.length * 12 + 12 * 5) * 2 * 5 + 400;
			length += 10;
		} else if (fsk == 3 || fsk == 4) {

			length += ((8 * data.length * 12 + 12 * 5) * 2 * 5 + 400) * 2;
			length += 10;
		}

		// Tail code: a one bit costs 28 bytes and a zero 40, plus a 5120-byte trailer. Example:
		// 0x01 gives (14*1+20*7)*2+5120 = 5428.
		if (rfsk != 0) {

			int zeros = 0;
			int ones = 0;

			for (int i = 0; i < data.length; i++) {

				for (int j = 0, d = data[i]; j < 8; j++, d >>= 1) {

					if ((d & 1) != 0) {
						ones++;
					} else {
						zeros++;
					}
				}
			}

			length += (14 * ones + 20 * zeros) * 2 + 512 * 10;
		}

		return length;
	}

	private void buildTone(int manch, int fsk, int rfsk) {

		// The carrier must exist first because render floors minBuffer at twice its length.
		buildCarrierTone();
		render(manch, fsk, rfsk);
	}

	/**
	 * Layout: start marker, two header bytes, data, checksum from Checksum starting at index 1,
	 * end marker. Only the low 12 bits of the length fit the header. Example: 3 data bytes give 8
	 * bytes with header 0x60, 0x03.
	 */
	private byte[] wrapFrame(byte[] data) {

		byte[] packet = new byte[data.length + 5];
		packet[0] = (byte) 0xa5;
		packet[1] = (byte) ((data.length >> 8 & 0xf) | 0x60);
		packet[2] = (byte) (data.length & 0xff);
		System.arraycopy(data, 0, packet, 3, data.length);
		packet[packet.length - 2] = Checksum.compute(packet, 1,
				packet.length - 2);
		packet[packet.length - 1] = (byte) 0x5a;

		if (host.isDebug()) {

			System.out.println("Sending:");
			for (int i = 0; i < packet.length; i++) {
				System.out.printf("%02X", packet[i]);
			}
			System.out.println();
		}

		return packet;
	}

	/**
	 * Each cycle is 10 frames low then 10 high (40 bytes), so 200 cycles is 8000 bytes. The first
	 * two cycles use reduced amplitude. There is no bounds check, so the caller sizes the buffer.
	 */
	private int writePreamble(byte[] buffer, int offset, int length) {

		int i, j, k;
		for (i = 0; i < length; i++) {

			for (k = 0; k < 10; k++) {

				if (i < 2) {
					buffer[offset++] = (byte) 0x40;
					buffer[offset++] = (byte) (invert ? 0x40 : 0xc0);
				} else {
					buffer[offset++] = (byte) 0x00;
					buffer[offset++] = (byte) (invert ? 0x00 : 0xff);
				}
			}

			for (j = 0; j < 10; j++) {

				if (i < 2) {
					buffer[offset++] = (byte) 0xc0;
					buffer[offset++] = (byte) (invert ? 0xc0 : 0x40);
				} else {
					buffer[offset++] = (byte) 0xff;
					buffer[offset++] = (byte) (invert ? 0xff : 0x00);
				}
			}
		}

		return offset;
	}

	private void render(int manch, int fsk, int rfsk) {

		byte[] packet = wrapFrame(preamble);

		minBuffer = AudioTrack.getMinBufferSize(48000,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_8BIT);

		minBuffer = minBuffer << 1;

		if (minBuffer < toneBuffer.length * 2) {
			minBuffer = toneBuffer.length * 2;
		}

		// Adds the 8000-byte preamble and 10 bytes of slack to the tail estimate.
		int length = estimateLength(packet, manch, fsk, rfsk) + 8000 + 10;

		if (length < minBuffer) {
			length = (minBuffer / 20 + 1) * 20;
		}

		pcmBuffer = new byte[length];

		int i, j, k, index = 0;
		// Same preamble as writePreamble, but bounded by the buffer length.
		for (i = 0; i < 200 && index < pcmBuffer.length; i++) {

			for (k = 0; k < 10 && index < pcmBuffer.length; k++) {

				if (i < 2) {
					pcmBuffer[index++] = (byte) 0x40;
					pcmBuffer[index++] = (byte) (invert ? 0x40 : 0xc0);
				} else {
					pcmBuffer[index++] = (byte) 0x00;
					pcmBuffer[index++] = (byte) (invert ? 0x00 : 0xff);
				}
			}

			for (j = 0; j < 10 && index < pcmBuffer.length; j++) {

				if (i < 2) {
					pcmBuffer[index++] = (byte) 0xc0;
					pcmBuffer[index++] = (byte) (invert ? 0xc0 : 0x40);
				} else {
					pcmBuffer[index++] = (byte) 0xff;
					pcmBuffer[index++] = (byte) (invert ? 0xff : 0x00);
				}
			}
		}

		// encodeTail has no bounds checks and relies on the estimate above.
		index = encodeTail(packet, pcmBuffer, index);

		if (alternate) {

			for (; index < pcmBuffer.length;) {

				for (k = 0; k < 10 && index < pcmBuffer.length; k++) {
					pcmBuffer[index++] = (byte) 0x00;
					pcmBuffer[index++] = (byte) (invert ? 0x00 : 0xff);
				}

				for (j = 0; j < 10 && index < pcmBuffer.length; j++) {
					pcmBuffer[index++] = (byte) 0xff;
					pcmBuffer[index++] = (byte) (invert ? 0xff : 0x00);
				}
			}
		} else {

			// 0x80 is the zero level of unsigned 8-bit PCM, so the padding is silence.
			for (; index < pcmBuffer.length;) {
				pcmBuffer[index++] = (byte) 0x80;
			}
		}

		smoothSamples(pcmBuffer);
	}

	/**
	 * Expands each bit into a pair (1 becomes 10, 0 becomes 01), so one byte yields two. Example:
	 * 0xA5 becomes 0x99, 0x66.
	 */
	private byte[] manchesterEncode(byte[] packet) {

		byte[] encoded = new byte[2 * packet.length + 5];

		int i, temp, count;
		// The first two bytes get a fixed value; indices 2 to 4 stay zero.
		for (count = 0; count < 2; count++) {
			encoded[count] = (byte) 0xbd;
		}

		// the encoded bytes start at offset 5
		for (i = 0; i < packet.length; i++) {

			temp = (packet[i] & 0x80) != 0 ? 0x80 : 0x40;
			temp |= (packet[i] & 0x40) != 0 ? 0x20 : 0x10;
			temp |= (packet[i] & 0x20) != 0 ? 0x08 : 0x04;
			temp |= (packet[i] & 0x10) != 0 ? 0x02 : 0x01;
			encoded[2 * i + 5] = (byte) (temp & 0xff);
			temp = (packet[i] & 0x08) != 0 ? 0x80 : 0x40;
			temp |= (packet[i] & 0x04) != 0 ? 0x20 : 0x10;
			temp |= (packet[i] & 0x02) != 0 ? 0x08 : 0x04;
			temp |= (packet[i] & 0x01) != 0 ? 0x02 : 0x01;
			encoded[2 * i + 6] = (byte) (temp & 0xff);
		}

		if (host.isDebug()) {

			System.out.println("Sending Manchester:");
			for (i = 0; i < encoded.length; i++) {
				System.out.printf("%02X", encoded[i]);
			}
			System.out.println();
		}

		return encoded;
	}

	private void buildCarrierTone() {

		int length = 20000;
		toneBuffer = new byte[2 * length];

		// Math.round(i/10.0) flips parity every 10 frames (first flip at i=5), giving a 20-frame
		// period, i.e. 2400 Hz at 48000 Hz.
		for (int i = 0; i < length; i++) {

			int index = 2 * i;
			if ((int) Math.round(i / 10.0) % 2 == 0) {

				toneBuffer[index] = (byte) 0x00;
				toneBuffer[index + 1] = (byte) (invert ? 0x00 : 0xff);
			} else {

				toneBuffer[index] = (byte) 0xff;
				toneBuffer[index + 1] = (byte) (invert ? 0xff : 0x00);
			}
		}

		smoothSamples(toneBuffer);
	}

	/**
	 * Pulse-width bit: a zero is 10 frames at one level then 10 at the other, a one is 7 and 7.
	 * rising picks the first level, and reversed makes the right channel equal the left instead of
	 * its opposite.
	 */
	private int writeSyncBit(byte[] buffer, int offset, int bit, boolean rising,
			boolean reversed) {

		byte phase1 = (byte) (rising ? 0x00 : 0xff);
		byte phase2 = (byte) (rising ? (reversed ? 0x00 : 0xff)
				: (reversed ? 0xff : 0x00));

		// a zero bit takes 40 bytes, a one bit 28
		if (bit == 0) {

			int i;
			for (i = 0; i < 20; i += 2) {

				buffer[offset++] = phase1;
				buffer[offset++] = phase2;
			}

			for (i = 0; i < 20; i += 2) {

				buffer[offset++] = (byte) (phase1 == (byte) 0xff ? 0x00
						: 0xff);
				buffer[offset++] = (byte) (phase2 == (byte) 0xff ? 0x00
						: 0xff);
			}

			return 40;
		} else {

			int i;
			for (i = 0; i < 14; i += 2) {

				buffer[offset++] = phase1;
				buffer[offset++] = phase2;
			}

			for (i = 0; i < 14; i += 2) {

				buffer[offset++] = (byte) (phase1 == (byte) 0xff ? 0x00
						: 0xff);
				buffer[offset++] = (byte) (phase2 == (byte) 0xff ? 0x00
						: 0xff);
			}

			return 28;
		}
	}

	/**
	 * Sends bits LSB first, always starting low, then a 128-cycle (5120-byte) carrier trailer;
	 * null leaves the offset unchanged.
	 */
	private int encodeTail(byte packet[], byte[] buffer, int offset) {

		if (packet == null) {
			return offset;
		}

		int i, j, k;

		for (byte b : packet) {

			for (j = 0; j < 8; j++) {

				boolean isOne = (b >> j & 1) != 0;
				offset += isOne ? writeSyncBit(buffer, offset, 1,
						true, invert)
						: writeSyncBit(buffer, offset, 0, true,
								invert);
			}
		}

		for (k = 0; k < 128; k++) {

			for (i = 0; i < 10; i++) {

				buffer[offset++] = (byte) 0x00;
				buffer[offset++] = (byte) (invert ? 0x00 : 0xff);
			}

			for (j = 0; j < 10; j++) {

				buffer[offset++] = (byte) 0xff;
				buffer[offset++] = (byte) (invert ? 0xff : 0x00);
			}
		}

		return offset;
	}

	/**
	 * Sends bits MSB first. A one is 2 cycles of 15+15 frames and a zero is 3 cycles of 10+10, so
	 * each bit takes 120 bytes and only the frequency differs (1600 vs 2400 Hz).
	 */
	private int encodeData(byte[] packet, byte[] buffer, int offset,
			boolean rising, boolean invert) {

		int i, j, k, n;
		for (i = 0; i < packet.length; i++) {

			for (j = 7; j >= 0; j--) {

				if ((packet[i] >> j & 1) != 0) {

					for (n = 0; n < 2; n++) {

						for (k = 0; k < 15; k++) {
							buffer[offset++] = (byte) (rising ? 0 : -1);
							// When invert is false the right sample is the opposite full-scale
							// value of the left (-1 is 0xff).
							buffer[offset++] = (byte) (invert ? buffer[offset - 2]
									: buffer[offset - 2] == 0 ? -1 : 0);

						}

						for (int k2 = 0; k2 < 15; k2++) {
							buffer[offset++] = (byte) (rising ? -1 : 0);
							buffer[offset++] = (byte) (invert ? buffer[offset - 2]
									: buffer[offset - 2] == 0 ? -1 : 0);
						}
					}
				} else {

					for (n = 0; n < 3; n++) {

						for (k = 0; k < 10; k++) {
							buffer[offset++] = (byte) (rising ? 0 : -1);
							buffer[offset++] = (byte) (invert ? buffer[offset - 2]
									: buffer[offset - 2] == 0 ? -1 : 0);

						}

						for (int k2 = 0; k2 < 10; k2++) {
							buffer[offset++] = (byte) (rising ? -1 : 0);
							buffer[offset++] = (byte) (invert ? buffer[offset - 2]
									: buffer[offset - 2] == 0 ? -1 : 0);
						}
					}

				}

			}

		}

		return offset;
	}

	/**
	 * Returns the offset unchanged if packet is null or the remaining space is not larger than the
	 * estimate, printing the shortfall.
	 */
	private int encodeFrame(byte[] packet, byte[] buffer, int offset,
			boolean fsk, boolean invert, boolean invert2) {

		if (packet == null) {
			return offset;
		}

		int length;
		if (!fsk) {

			byte[] encoded = manchesterEncode(packet);
			length = (packet.length * 2 + 5) * 16 + 16;
			if (buffer.length - offset <= (length) * 2 * 5 + 400) {

				System.out.println("*************************"
						+ (((length) * 2 * 5 + 400) - (buffer.length - offset)));

				return offset;
			}

			int temp, i, j, k, mask = 0x01, n = 0, ones = 0;

			// Manchester frame: 16 one-symbols, then for each encoded byte a zero start symbol, 8
			// data symbols LSB first, a parity symbol and six one-symbols.
			for (i = 0; i < 16; i++) {
				offset += writeSymbol(buffer, offset, 1, invert, invert2);
			}

			for (j = 0; j < encoded.length; j++) {

				offset += writeSymbol(buffer, offset, 0, invert, invert2);
				ones = 0;
				mask = 0x01;
				for (i = 0; i < 8; i++) {

					// temp keeps the masked value (e.g. 0x04), not 0 or 1; writeSymbol treats any
					// nonzero as a one.
					temp = encoded[j] & mask;
					if (temp != 0) {
						ones++;
					}

					offset += writeSymbol(buffer, offset, temp, invert, invert2);
					mask <<= 1;
				}

				// Even parity: 0x99 has four ones, so the parity symbol is 0.
				offset += writeSymbol(buffer, offset, ones % 2 == 0 ? 0 : 1, invert, invert2);

				for (k = 0; k < 6; k++) {
					offset += writeSymbol(buffer, offset, 1, invert, invert2);
				}

			}

			for (n = 0; n < 10 && offset < buffer.length; n++) {

				for (k = 0; k < 10 && offset < buffer.length; k++) {

					buffer[offset++] = (byte) 0x00;
					buffer[offset++] = (byte) (invert2 ? 0x00 : 0xff);
				}

				for (j = 0; j < 10 && offset < buffer.length; j++) {

					buffer[offset++] = (byte) 0xff;
					buffer[offset++] = (byte) (invert2 ? 0xff : 0x00);
				}
			}
		} else {

			length = 8 * packet.length * 12 + 60;
			if (buffer.length - offset <= (length) * 2 * 5 + 400) {

				System.out.println("***************************"
						+ (((8 * packet.length * 12 + 108) * 2 * 5 + 400) - (buffer.length - offset)));

				return offset;
			}

			int k1, i, j, k;
			for (k1 = 0; k1 < 3; k1++) {
				offset += writeSymbol(buffer, offset, 1, invert, invert2);
			}

			for (k1 = 0; k1 < 3; k1++) {
				offset += writeSymbol(buffer, offset, 0, invert, invert2);
			}

			for (k1 = 0; k1 < 3; k1++) {
				offset += writeSymbol(buffer, offset, 1, invert, invert2);
			}

			// 120 bytes of 0x80, a gap of silence between the lead-in groups.
			for (i = 0; i < 12; i++) {

				for (j = 0; j < 10; j += 2) {
					buffer[offset++] = (byte) 0x80;
					buffer[offset++] = (byte) 0x80;
				}

			}

			for (k = 0; k < 3; k++) {
				offset += writeSymbol(buffer, offset, 1, invert, invert2);
			}

			// sync pattern before the data: four groups of three zeros and three ones
			for (k1 = 0; k1 < 4; k1++) {
				for (k = 0; k < 3; k++) {
					offset += writeSymbol(buffer, offset, 0, invert, invert2);
				}
				for (k = 0; k < 3; k++) {
					offset += writeSymbol(buffer, offset, 1, invert, invert2);
				}
			}

			// The frame's polarity flag becomes encodeData's starting level and invert2 its
			// channel rule.
			offset = encodeData(packet, buffer, offset, invert, invert2);

			// closing pattern: two groups of three zeros and three ones
			for (k1 = 0; k1 < 2; k1++) {
				for (k = 0; k < 3; k++) {
					offset += writeSymbol(buffer, offset, 0, invert, invert2);
				}
				for (k = 0; k < 3; k++) {
					offset += writeSymbol(buffer, offset, 1, invert, invert2);
				}
			}

			for (int n = 0; n < 10 && offset < buffer.length; n++) {

				for (k = 0; k < 10 && offset < buffer.length; k++) {

					buffer[offset++] = (byte) 0x00;
					buffer[offset++] = (byte) (invert2 ? 0x00 : 0xff);
				}

				for (j = 0; j < 10 && offset < buffer.length; j++) {

					buffer[offset++] = (byte) 0xff;
					buffer[offset++] = (byte) (invert2 ? 0xff : 0x00);
				}
			}
		}

		return offset;
	}

	/**
	 * Where a frame's left sample differs from the previous frame's (as already adjusted), both
	 * frames' samples are moved halfway toward 0x80: 0xff becomes 0xbf and 0x00 becomes 0x40. The
	 * first frame is always halved.
	 */
	private void smoothSamples(byte[] buffer) {

		for (int i = 0; i < buffer.length; i += 2) {

			if (i >= 2) {

				if (buffer[i] == buffer[i - 2]) {
					continue;
				}

				buffer[i - 2] = (byte) (((buffer[i - 2] & 0xff) + 0x80) / 2);
				buffer[i] = (byte) (((buffer[i] & 0xff) + 0x80) / 2);
				buffer[i - 1] = (byte) (((buffer[i - 1] & 0xff) + 0x80) / 2);
				++i;
				buffer[i] = (byte) (((buffer[i] & 0xff) + 0x80) / 2);
			} else {

				buffer[0] = (byte) (((buffer[0] & 0xff) + 0x80) / 2);
				buffer[1] = (byte) (((buffer[1] & 0xff) + 0x80) / 2);
				++i;
			}

			++i;
		}
	}

	private void modulate(byte[] packet, byte[] buffer, int offset) {

		// Modes 1 and 2 send one frame with polarity true or false; modes 3 and 4 send two frames
		// with opposite polarities in either order. Each enabled mode gets its own 200-cycle
		// preamble, matching the 8000 per mode in prepareBuffer.
		if (manchFlag == 1) {
			offset = encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), false, true, invert);
		} else if (manchFlag == 2) {
			offset = encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), false, false, invert);
		} else if (manchFlag == 3) {
			offset = encodeFrame(packet, buffer, encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), false, true, invert), false, false, invert);
		} else if (manchFlag == 4) {
			offset = encodeFrame(packet, buffer, encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), false, false, invert), false, true, invert);
		}

		if (fskFlag == 1) {
			offset = encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), true, true, invert);
		} else if (fskFlag == 2) {
			offset = encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), true, false, invert);
		} else if (fskFlag == 3) {
			offset = encodeFrame(packet, buffer, encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), true, true, invert), true, false, invert);
		} else if (fskFlag == 4) {
			offset = encodeFrame(packet, buffer, encodeFrame(packet, buffer, writePreamble(buffer, offset, 200), true, false, invert), true, true, invert);
		}

		if (rfskFlag != 0) {
			offset = encodeTail(packet, buffer, writePreamble(buffer, offset, 200));
		}

		if (alternate) {

			int i, j;
			for (; offset < buffer.length;) {

				for (i = 0; i < 10 && offset < buffer.length; i++) {

					buffer[offset++] = 0;
					buffer[offset++] = (byte) (invert ? 0 : 0xff);
				}

				for (j = 0; j < 10 && offset < buffer.length; j++) {

					buffer[offset++] = (byte) 0xff;
					buffer[offset++] = (byte) (invert ? 0xff : 0);
				}
			}
		} else {

			for (; offset < buffer.length;) {
				buffer[offset++] = (byte) 0x80;
			}
		}
	}

	/**
	 * Writes 5 stereo frames (10 bytes) without advancing offset itself; the caller adds the
	 * returned 10. oneHigh picks whether a one is 0xff or 0x00.
	 */
	private int writeSymbol(byte[] buffer, int offset, int bit, boolean oneHigh,
			boolean invert) {

		int i, bitRate = 10;
		byte left = (byte) (oneHigh ? (bit == 0 ? 0x00 : 0xff)
				: (bit == 0 ? 0xff : 0x00));
		byte right = invert ? left : (byte) ~left;

		for (i = 0; i < bitRate; i += 2) {
			buffer[offset + i] = left;
			buffer[offset + i + 1] = right;
		}

		return bitRate;
	}

	private void setAttenuation(int n) {

		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Recording the current level right before raising it is what lets restoreVolume return to
		// it; n=1 gives one step below max.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - n,
				0);
	}

	/**
	 * Muting before clearing running silences whatever the track still holds; the loop's finally
	 * later restores the saved level.
	 */
	private void mute() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	public boolean isPlaying() {
		return running;
	}

	/**
	 * Shares the instance monitor with startPlayback. If playback is not running, only the bass
	 * boost is released; otherwise it waits up to one second for the thread to end.
	 */
	public void stop() {

		synchronized (this) {
			try {
				if (bassBoostOn && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}

				if (running) {
					mute();
					running = false;
					try {
						if (sendThread.isAlive()) {
							sendThread.join(1000);
						}
					} catch (Exception e) {

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void sendFrame(byte[] data, boolean tail) {

		// data must hold at least two bytes. data[1] is rewritten in the caller's array and left
		// with the last value set.
		byte cmd1 = data[1];
		byte[] packet, packet2, packet3;
		byte[] buffer = null;
		int length, offset = 0;
		if (tail) {

			// Tail path: one frame with bit 0x40 set, tail-encoded after its own preamble.
			data[1] = (byte) (cmd1 | 0x40);
			packet = wrapFrame(data);
			length = offset + estimateLength(packet, 0, 0, 1) + 8000;
			if (length < minBuffer) {
				length = (minBuffer / 20 + 1) * 20;
			}

			buffer = new byte[length];
			offset = encodeTail(packet, buffer, writePreamble(buffer, 0, 200));

		} else {

			// Four copies of the frame with different flag bits in data[1], one per line code and
			// polarity. offset first adds up their size estimates, then is reused as the write
			// position after one shared preamble.
			data[1] = (byte) (cmd1 | 0x30);
			packet = wrapFrame(data);
			offset += estimateLength(packet, 0, 2, 0);
			data[1] = (byte) (cmd1 | 0x20);
			packet2 = wrapFrame(data);
			offset += estimateLength(packet2, 0, 1, 0);
			data[1] = (byte) (cmd1 & (~0x30));
			packet3 = wrapFrame(data);
			offset += estimateLength(packet3, 1, 0, 0);
			data[1] = (byte) (cmd1 | 0x10);
			byte[] packet4 = wrapFrame(data);
			offset += estimateLength(packet4, 2, 0, 0);

			length = offset + 8000;
			if (length < minBuffer) {
				length = (minBuffer / 20 + 1) * 20;
			}

			buffer = new byte[length];
			offset = writePreamble(buffer, 0, 200);
			offset = encodeFrame(packet, buffer, offset, true, false, invert);
			offset = encodeFrame(packet2, buffer, offset, true, true, invert);
			offset = encodeFrame(packet3, buffer, offset, false, true, invert);
			offset = encodeFrame(packet4, buffer, offset, false, false, invert);
		}

		if (alternate) {

			int i, j;
			for (; offset < buffer.length;) {

				for (i = 0; i < 10 && offset < buffer.length; i++) {

					buffer[offset++] = 0;
					buffer[offset++] = (byte) (invert ? 0 : 0xff);
				}

				for (j = 0; j < 10 && offset < buffer.length; j++) {

					buffer[offset++] = (byte) 0xff;
					buffer[offset++] = (byte) (invert ? 0xff : 0);
				}
			}
		} else {

			for (; offset < buffer.length;) {
				buffer[offset++] = (byte) 0x80;
			}
		}

		smoothSamples(buffer);
		// Replaces any frame not yet consumed by the play loop.
		nextBuffer = buffer;
	}

	/**
	 * Static mode selectors shared by every instance: Manchester and two-frequency modes 1 to 4,
	 * tail when nonzero. By default only the tail code is on.
	 */
	private static int manchFlag = 0;
	private static int fskFlag = 0;
	private static int rfskFlag = 1;

	private static int volumeCut = 0;
	private static boolean bassBoostOn = false;

	/**
	 * When set, both channels carry the same level instead of opposite ones.
	 */
	private static boolean invert = false;
	private static boolean alternate = false;

	/**
	 * Set after a frame is written so the next wait spins instead of sleeping.
	 */
	private static boolean primed = false;

	/**
	 * Affects only later prepareBuffer calls; sendFrame and the startup buffer choose their modes
	 * themselves.
	 */
	public void setModes(int manch, int fsk, int rfsk) {

		manchFlag = manch;
		fskFlag = fsk;
		rfskFlag = rfsk;

		if (host.isDebug()) {
			System.out.println("CMD_MANCH_FLAG = " + manchFlag + " "
					+ "CMD_FSK_FLAG = " + fskFlag + " " + "CMD_RFSK_FLAG = "
					+ rfskFlag);
		}
	}

}
