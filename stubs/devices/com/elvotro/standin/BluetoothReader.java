// Stands in for the elvotro Bluetooth card reader (an RFCOMM serial-port device) under Robolectric's
// Bluetooth shadows. Switched on, it is a remote device the adapter knows by ADDRESS; while the phone
// discovers, it answers with ACTION_FOUND and then ACTION_DISCOVERY_FINISHED. Robolectric hands every
// caller of createRfcommSocketToServiceRecord one socket: the reader serves that socket's streams
// (ShadowBluetoothSocket's output sink and input feeder) from a live thread, reading each 4D len
// payload xor frame, handing the payload to its ElvotroReader firmware (in the Bluetooth family's
// layouts) and writing each reply as one 6D len payload xor chunk, a little apart so the phone reads
// them one at a time. When the link ends (the phone closes the socket, or the reader is switched off)
// the phone's read fails at once, as a dropped RFCOMM link does.
package com.elvotro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import standin.elvotro.ElvotroReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

public class BluetoothReader {

	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** Time between two reply chunks, and before the first one. */
	private static final long GAP_MS = 150, FIRST_MS = 30;

	public final ElvotroReader firmware = new ElvotroReader(false);
	private final Context context;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private Thread thread;
	private volatile boolean on;
	private volatile boolean corruptNext;

	public BluetoothReader(Context context) {
		this.context = context;
	}

	public void switchOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(firmware.btName);
		try {
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ReflectionHelpers.setField(socket, "mDevice", device);
		on = true;
		thread = new Thread(this::serve, "bluetooth reader");
		thread.start();
	}

	/** Power off: the reader stops answering and the link drops. */
	public void switchOff() {
		on = false;
		try {
			if (thread != null) {
				thread.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The next reply goes out with a wrong XOR byte. */
	public void corruptNextReply() {
		corruptNext = true;
	}

	private void serve() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		InputStream in = shadowOf(socket).getOutputStreamSink();
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		boolean linked = false;
		long nextSend = 0;
		try {
			while (on) {
				if (adapter.isDiscovering()) {
					adapter.cancelDiscovery();
					announce();
				}
				if (socket.isConnected()) {
					linked = true;
				} else if (linked) {
					break; // the phone closed the link
				}
				int n = in.available();
				if (n > 0) {
					byte[] chunk = new byte[n];
					heard.write(chunk, 0, in.read(chunk));
					byte[] frame;
					while ((frame = takeFrame(heard)) != null) {
						firmware.accept(frame);
						nextSend = Math.max(nextSend, System.currentTimeMillis() + FIRST_MS);
					}
				}
				if (linked && System.currentTimeMillis() >= nextSend) {
					byte[] reply = firmware.poll();
					if (reply != null) {
						out.write(frame(reply));
						out.flush();
						nextSend = System.currentTimeMillis() + GAP_MS;
					}
				}
				Thread.sleep(5);
			}
		} catch (IOException | InterruptedException e) {
			// the link is gone
		}
		if (linked) {
			dropLink();
		}
	}

	/** One whole command payload from the bytes heard, if they hold one with a good XOR. */
	private static byte[] takeFrame(ByteArrayOutputStream heard) {
		byte[] b = heard.toByteArray();
		int start = 0;
		while (start < b.length && b[start] != 0x4D) {
			start++;
		}
		if (b.length - start < 4) {
			return null;
		}
		int len = (b[start + 1] & 0xFF) * 256 + (b[start + 2] & 0xFF);
		if (b.length - start < len + 4) {
			return null;
		}
		heard.reset();
		heard.write(b, start + len + 4, b.length - start - len - 4);
		byte x = 0;
		for (int i = start; i < start + len + 3; i++) {
			x ^= b[i];
		}
		return x == b[start + len + 3] ? Arrays.copyOfRange(b, start + 3, start + 3 + len) : new byte[0];
	}

	private byte[] frame(byte[] payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = 0x6D;
		f[1] = (byte) (payload.length >> 8);
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		for (int i = 0; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		if (corruptNext) {
			corruptNext = false;
			f[f.length - 1] ^= 0x55;
		}
		return f;
	}

	private void announce() {
		new Handler(Looper.getMainLooper()).post(() -> {
			Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
			found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			found.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
			context.sendBroadcast(found);
			context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		});
	}

	/**
	 * The phone's read of a dropped link fails (its reading thread is named after this device) and
	 * the phone's Bluetooth stack broadcasts ACTION_ACL_DISCONNECTED.
	 */
	private void dropLink() {
		String name = device.toString();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				t.interrupt();
			}
		}
		new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(
				new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
	}

	// ---- for tests and examples: the SDK blocks, and its replies reach it through the main looper ----

	/** Runs a blocking SDK call on its own thread, running the main looper until it returns. */
	public static <T> T call(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task, "sdk call").start();
		pumpUntil(task::isDone, 30000);
		try {
			return task.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
