package com.elvotro.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registry of the open Bluetooth sockets, shared by every BluetoothConnModel: each registered
 * socket keeps the thread that reads it. A socket counts as connected while it is registered;
 * unregistering closes it.
 */
public class BluetoothSocketConfig {

	private static BluetoothSocketConfig instance;

	private final Map<BluetoothSocket, BluetoothConnModel.ConnectedThread> threads =
			new LinkedHashMap<BluetoothSocket, BluetoothConnModel.ConnectedThread>();

	public static synchronized BluetoothSocketConfig getInstance() {
		if (instance == null) {
			instance = new BluetoothSocketConfig();
		}
		return instance;
	}

	public synchronized void registerSocket(BluetoothSocket socket,
			BluetoothConnModel.ConnectedThread thread, int state) {
		threads.put(socket, thread);
	}

	public void unregisterSocket(BluetoothSocket socket) {
		synchronized (this) {
			threads.remove(socket);
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized BluetoothConnModel.ConnectedThread getConnectedThread(BluetoothSocket socket) {
		return threads.get(socket);
	}

	public synchronized boolean isSocketConnected(BluetoothSocket socket) {
		return threads.containsKey(socket);
	}

	/** A copy, so callers may disconnect sockets while they walk it. */
	public synchronized Set<BluetoothSocket> getConnectedSocketList() {
		return new HashSet<BluetoothSocket>(threads.keySet());
	}

	/** The registered sockets whose remote device has this address (a copy). */
	public synchronized Set<BluetoothSocket> containSockets(String address) {
		Set<BluetoothSocket> sockets = new HashSet<BluetoothSocket>();
		for (BluetoothSocket socket : threads.keySet()) {
			BluetoothDevice device = socket.getRemoteDevice();
			if (device != null && device.getAddress().equals(address)) {
				sockets.add(socket);
			}
		}
		return sockets;
	}
}
