// Stand-in for the elvotro audio-jack card reader (test scope). Plugged in, it sends the sticky
// headset-plug broadcast (state 1, microphone 1); it hears what the phone plays through Robolectric's
// AudioTrack shadow, decodes the frames with the project's demodulator
// (com.elvotro.android.ftf.decode) at whichever of its bit rates they come in (F2F 1..maxSpeed
// kbit/s, or plain FSK 1200 bit/s), hands the payload to its ElvotroReader firmware (in the audio
// family's layouts), and while the phone records plays each reply the firmware has due, framed and
// encoded with the project's F2FEncode at the bit rate and tones last heard, through Robolectric's
// AudioRecord shadow. Faults for the error paths: firmware.deaf (answers nothing), corruptNextReply
// (bad checksum on the next reply frame).
package standin.elvotro;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.elvotro.android.data.F2FEncode;
import com.elvotro.android.data.FskCodeParams;
import com.elvotro.android.data.FskEnCodeResult;
import com.elvotro.android.ftf.decode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class AudioJackReader implements ShadowAudioTrack.OnAudioDataWrittenListener {

	public final ElvotroReader firmware = new ElvotroReader(true);
	private final Context context;
	/** Highest F2F bit rate (kbit/s) the reader understands. */
	public volatile int maxSpeed = 4;
	private volatile boolean corruptNext = false;

	private int heardRate = -1;
	private final List<decode> decoders = new ArrayList<decode>();
	private final List<FskCodeParams> modes = new ArrayList<FskCodeParams>();
	private volatile int recordRate = 8000;
	private final ArrayDeque<byte[]> outQueue = new ArrayDeque<byte[]>();
	private int outOffset = 0;
	private FskCodeParams replyMode; // the bit rate and tones of the last frame heard
	/** Bit rates of the frames heard, newest last (1000 * speed, or 1200 for plain FSK). */
	public final List<Integer> heardBaud = new ArrayList<Integer>();

	private final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
			return play(audioData, offsetInBytes, sizeInBytes);
		}
	};

	private AudioJackReader(Context context) {
		this.context = context;
	}

	/** Plugs the reader into the phone's headset jack. */
	public static AudioJackReader plugIn(Context context) {
		AudioJackReader r = new AudioJackReader(context);
		ShadowAudioTrack.addAudioDataListener(r);
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				r.recordRate = record.getSampleRate();
				return r.source;
			}
		});
		r.plugBroadcast(1);
		return r;
	}

	public void unplug() {
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
		plugBroadcast(0);
	}

	private void plugBroadcast(int state) {
		Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
		i.putExtra("state", state);
		i.putExtra("microphone", state);
		i.putExtra("name", "reader");
		context.sendStickyBroadcast(i);
	}

	public void corruptNextReply() {
		corruptNext = true;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
		int rate = format.getSampleRate();
		if (rate != heardRate)
			listenAt(rate);
		for (int m = 0; m < decoders.size(); m++) {
			decode d = decoders.get(m);
			d.inputsample(audioData, audioData.length);
			d.getsamples(true);
			decode.DecodeList frame = d.GetFskData();
			if (frame != null && frame.DecodeList_flag == decode.FLAG_FRAME) {
				FskCodeParams heard = modes.get(m);
				for (decode other : decoders)
					other.reset();
				heardBaud.add(heard.getBoundRate());
				byte[] f = frame.DecodeList_result;
				byte[] payload = Arrays.copyOfRange(f, 3, f.length - 1);
				replyMode = new FskCodeParams(heard.getF0(), heard.getF1(), recordRate, heard.getBoundRate());
				firmware.accept(payload);
				return;
			}
		}
	}

	/** The reader's demodulators for one sample rate: every F2F speed it has, and plain FSK. */
	private void listenAt(int rate) {
		heardRate = rate;
		decoders.clear();
		modes.clear();
		for (int s = 1; s <= maxSpeed; s++)
			if (4000 * s < rate)
				modes.add(new FskCodeParams(2000 * s, 1000 * s, rate, 1000 * s));
		modes.add(new FskCodeParams(2200, 1200, rate, 1200));
		for (FskCodeParams p : modes) {
			decode d = new decode(null);
			d.setSamplePara(p);
			decoders.add(d);
		}
	}

	private byte[] encode(FskCodeParams p, byte[] body) {
		byte[] packet = new byte[body.length + 4];
		packet[0] = 0x4D;
		packet[1] = (byte) (body.length >> 8);
		packet[2] = (byte) body.length;
		System.arraycopy(body, 0, packet, 3, body.length);
		for (int i = 0; i < packet.length - 1; i++)
			packet[packet.length - 1] ^= packet[i];
		if (corruptNext) {
			corruptNext = false;
			packet[packet.length - 1] ^= 0x5A;
		}
		synchronized (F2FEncode.class) { // F2FEncode keeps its rates in static fields
			F2FEncode enc = new F2FEncode(p, false, 60);
			byte[] head = enc.encodeHead();
			FskEnCodeResult r = enc.encode(packet);
			return ElvotroReader.cat(head, Arrays.copyOf(r.code, r.index));
		}
	}

	private int play(byte[] buf, int off, int size) {
		synchronized (this) {
			byte[] reply = outQueue.isEmpty() && replyMode != null ? firmware.poll() : null;
			if (reply != null)
				outQueue.addLast(encode(replyMode, reply));
			int done = 0;
			while (done < size && !outQueue.isEmpty()) {
				byte[] head = outQueue.peekFirst();
				int n = Math.min(size - done, head.length - outOffset);
				System.arraycopy(head, outOffset, buf, off + done, n);
				done += n;
				outOffset += n;
				if (outOffset == head.length) {
					outQueue.pollFirst();
					outOffset = 0;
				}
			}
			if (done > 0)
				return done;
		}
		try {
			Thread.sleep(5); // nothing to say: the line is quiet for a while
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Arrays.fill(buf, off, off + size, (byte) 0);
		return size;
	}
}
