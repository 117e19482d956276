package com.elvotro.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * This class does all the work for setting up and managing Bluetooth as a server, and connecting as a client. It has
 * a thread that listens for incoming connections, a thread for connecting with a device, and a
 * thread for performing data transmissions when connected.
 * 
 */
@SuppressLint("NewApi")
public class BluetoothConnModel
{

	// Debugging
	Logger logger = Logger.getInstance(BluetoothConnModel.class);

	private static final String NAME = "BluetoothConn";

	// UUID used for the RFCOMM connections
	private static final UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Member fields
	private final BluetoothAdapter mAdapter;

	private final Handler mHandler;

	private final Context mContext;

	/**
	 * Null until startSession() runs.
	 */
	private BluetoothSocketConfig mSocketConfig = null;

	private ServerSocketThread mServerSocketThread;

	public static final String BT_READ_EXCEPTION = "com.elvotro.android.aishua.BT_READ_EXCEPTION";

	/**
	 * Handler message code sent after an insecure connection succeeds.
	 */
	public static final int UNSECURE_CONNECT = 2001;

	private static final String UNSECURE_BT_CONNECT_NAME = "unsecureBtConnectName";
	private static final String UNSECURE_BT_CONNECT = "unsecureBtConnect";

	/**
	 * When true, connectTo() uses the insecure RFCOMM path, which needs no pairing.
	 */
	private boolean conectStyle = false;

	/**
	 * Constructor. Prepares a new BluetoothConn session.
	 * 
	 * @param context The UI Activity Context
	 * @param handler A Handler to send messages back to the UI Activity
	 */
	public BluetoothConnModel(Context context, Handler handler)
	{
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		this.mHandler = handler;
		this.mContext = context;
	}

	/**
	 * Start the ServerSocketThread to begin a session in listening (server) mode.
	 */
	public synchronized void startSession()
	{
		logger.debug("[startSession] ServerSocketThread start...");
		// Start the thread to listen on a BluetoothServerSocket
		if (mServerSocketThread == null)
		{
			logger.debug("[startSession] mServerSocketThread is dead");
			mServerSocketThread = new ServerSocketThread();
			mServerSocketThread.start();
		}
		else
		{
			logger.debug("[startSession] mServerSocketThread is alive : " + this);
		}
		// mSocketConfig is assigned only here, so startSession() must run before connectTo(), the
		// write methods, disconnect or terminated().
		mSocketConfig = BluetoothSocketConfig.getInstance();
	}

	/**
	 * Start a SocketThread to initiate a connection to a remote device.
	 * 
	 * @param device The BluetoothDevice to connect
	 */
	public synchronized void connectTo(BluetoothDevice device)
	{
		logger.debug("[connectTo] ClientSocketThread start...");
		// Start the thread to connect with the given device
		// If the Bluetooth is not turn on, then turn it on.
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() returns before the adapter has finished turning on.
		if (!mBtAdapter.isEnabled()) mBtAdapter.enable();

		if (conectStyle)
		{
			logger.debug("\u4e0d\u7528\u914d\u5bf9\u7801\u8fde\u63a5\u901a\u9053");
			new UnsecureSocketThread(device).start();
		}
		else
		{
			SocketThread mSocketThread = new SocketThread(device);
			mSocketThread.start();
		}
	}

	public synchronized void connected(BluetoothSocket socket)
	{
		logger.debug("[connected]");

		// Notify this connecting status.
		notifyUiFromToast(socket.getRemoteDevice().getName() + " has connected.");

		// Start the thread to manage the connection and perform transmissions
		ConnectedThread connectedThread = new ConnectedThread(socket);
		// run() reads only while mSocketConfig reports the socket connected, so registering must
		// come before start(); otherwise the loop could end at once.
		mSocketConfig.registerSocket(socket, connectedThread, 1);
		notifyCommandState(true);
		logger.debug("[connected] connectedThread hashcode = " + connectedThread.toString());
		connectedThread.start();
	}

	public int read(byte[] b)
	{
		return 0;

	}

	public void writeToSocket(BluetoothSocket mmSocket, byte[] out)
	{
		logger.debug("writeToDevice start...");
		// mmSocket must have been registered through connected(), because the lookup result is
		// used for logging before the connected check.
		ConnectedThread connectedThread = mSocketConfig.getConnectedThread(mmSocket);

		logger.debug("[writeToDevice] connectedThread hashcode = " + connectedThread.toString());

		if (mSocketConfig.isSocketConnected(mmSocket))
		{
			logger.debug("[writeToDevice] The socket is alived.");
			connectedThread.write(out);
		}
		else
		{
			logger.debug("[writeToDevice] The socket has been closed.");
		}
	}

	public void writeToSockets(Set<BluetoothSocket> mmSockets, byte[] out)
	{
		logger.debug("writeToDevices start...");
		Iterator<BluetoothSocket> connectedSockets = mmSockets.iterator();

		while (connectedSockets.hasNext())
		{
			// The lock is taken per socket, so other synchronized calls can run between two
			// writes.
			synchronized (this)
			{
				writeToSocket(connectedSockets.next(), out);
			}
		}
	}

	public void writeToAllSockets(byte[] out)
	{
		logger.debug("writeToAllDevices start...");

		logger.debug("bluetooth send length " + out.length);

		Iterator<BluetoothSocket> mmSocketIterator = mSocketConfig.getConnectedSocketList().iterator();

		while (mmSocketIterator.hasNext())
		{
			synchronized (this)
			{
				writeToSocket(mmSocketIterator.next(), out);
				logger.debug("[writeToAllDevices] currentTimeMillis: " + System.currentTimeMillis());
			}
		}
	}

	public void disconnectServerSocket()
	{
		logger.debug("[disconnectServerSocket] ----------------");
		if (mServerSocketThread != null)
		{
			mServerSocketThread.disconnect();
			mServerSocketThread = null;
			logger.debug("[disconnectServerSocket] NULL mServerSocketThread");
		}
	}

	/**
	 * Every socket mSocketConfig returns for this address is disconnected in turn.
	 */
	public void disconnectSocketFromAddress(String address)
	{
		Set<BluetoothSocket> socketSets = mSocketConfig.containSockets(address);
		for (BluetoothSocket socket : socketSets)
		{
			disconnectSocket(socket);
		}
	}

	public synchronized void disconnectSocket(BluetoothSocket socket)
	{
		logger.debug("[disconnectSocket] ------------------" + socket.toString() + " ; device name is "
				+ socket.getRemoteDevice().getName());

		// A socket that mSocketConfig does not report connected gets no UI messages.
		if (!mSocketConfig.isSocketConnected(socket))
		{
			logger.debug("[disconnectSocket] mSocketConfig doesn't contain the socket: " + socket.toString()
					+ " ; device name is " + socket.getRemoteDevice().getName());
			return;
		}

		// The UI is told the connection is gone before the socket is dropped from mSocketConfig.
		notifyCommandState(false);
		mHandler.sendEmptyMessage(7);
		
		mSocketConfig.unregisterSocket(socket);
	}

	/**
	 * Stop all threads
	 */
	public void terminated()
	{
		logger.debug("[terminated] --------------");
		// The listener is closed first, then every socket still registered is disconnected.
		disconnectServerSocket();

		// Disconnect every remaining socket.
		Iterator<BluetoothSocket> mmSocketIterator = mSocketConfig.getConnectedSocketList().iterator();

		while (mmSocketIterator.hasNext())
		{
			BluetoothSocket mmSocket = mmSocketIterator.next();
			logger.debug("[terminated] Left Socket(s): " + mSocketConfig.getConnectedSocketList().size());
			disconnectSocket(mmSocket);
		}
		logger.debug("[terminated] Final Left Socket(s): " + mSocketConfig.getConnectedSocketList().size());
	}

	private void notifyUiFromToast(String str)
	{
		// Send a toast message to the UI Activity
		Message msg = mHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		// Receivers read the text under the key "toast".
		bundle.putString("toast", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void notifyCommandState(boolean state)
	{
		// Send the command state to the UI Activity
		Message msg = mHandler.obtainMessage(6);
		Bundle bundle = new Bundle();
		// Receivers read the state under the key "REQUEST_COMMAND_STATE".
		bundle.putBoolean("REQUEST_COMMAND_STATE", state);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * This thread runs while listening for incoming connections. It behaves like a server-side client. It runs until a
	 * connection is accepted (or until cancelled).
	 */
	private class ServerSocketThread implements Runnable
	{
		private BluetoothServerSocket mmServerSocket = null;

		private Thread thread = null;

		private volatile boolean isServerSocketValid = false;

		public ServerSocketThread()
		{
			BluetoothServerSocket tmp = null;
			thread = new Thread(this);
			// Create a new listening server socket
			try
			{
				logger.debug("[ServerSocketThread] Enter the listen server socket");
				tmp =
						mAdapter.listenUsingRfcommWithServiceRecord(NAME, CUSTOM_UUID);
				logger.debug("[ServerSocketThread] serverSocket hash code = " + tmp.hashCode());

				isServerSocketValid = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				notifyUiFromToast("Listen failed. Restart application again");
				isServerSocketValid = false;
				mServerSocketThread = null;
			}
			mmServerSocket = tmp;
			if (null != mmServerSocket)
			{
				String str = mmServerSocket.toString();
				logger.debug("[ServerSocketThread] serverSocket name = " + str);
			}

		}

		public void start()
		{
			thread.start();
		}

		public void run()
		{
			logger.debug("BEGIN ServerSocketThread" + this);

			BluetoothSocket socket = null;

			// Listen to the server socket if we're not connected
			while (isServerSocketValid)
			{
				try
				{
					logger.debug("[ServerSocketThread] Enter while loop");
					logger.debug("[ServerSocketThread] serverSocket hash code = " + mmServerSocket.hashCode());
					socket = mmServerSocket.accept();
					logger.debug("[ServerSocketThread] Got client socket");
				}
				catch (IOException e)
				{
					if (!isServerSocketValid) return;
					break;
				}

				// If a connection was accepted
				if (socket != null)
				{
					// Holding the model's lock makes registering the socket and closing the
					// listener one step against the other synchronized methods.
					synchronized (BluetoothConnModel.this)
					{
						logger.debug("[ServerSocketThread] " + socket.getRemoteDevice()
								+ " is connected.");
						connected(socket);
						// This closes the server socket this thread is accepting on and nulls
						// mServerSocketThread; the accepted socket stays open.
						disconnectServerSocket();
					}
					break;
				}
			}
			logger.debug("[ServerSocketThread] break from while");
			// Unless disconnect() closed the listener while it was accepting, startSession() runs and creates a fresh listener when
			// mServerSocketThread has been set to null, so the device listens again after each
			// accepted connection.
			startSession();
		}

		public void disconnect()
		{
			logger.debug("[ServerSocketThread] disconnect " + this);
			isServerSocketValid = false;
			try
			{
				logger.debug("[ServerSocketThread] disconnect serverSocket name = " + mmServerSocket.toString());
				mmServerSocket.close();
				logger.debug("[ServerSocketThread] mmServerSocket is closed.");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This thread runs while attempting to make an outgoing connection with a device. It runs straight through; the
	 * connection either succeeds or fails.
	 */
	private class SocketThread implements Runnable
	{
		private final BluetoothSocket mmSocket;

		private final BluetoothDevice mmDevice;

		private Thread thread = null;

		public SocketThread(BluetoothDevice device)
		{
			BluetoothSocket tmp = null;
			thread = new Thread(this);
			logger.debug("[SocketThread] Enter these server sockets");
			mmDevice = device;

			// Get a BluetoothSocket to connect with the given BluetoothDevice
			try
			{
				if (conectStyle)
				{
					logger.debug("Insecure connect");
					tmp =
							device.createInsecureRfcommSocketToServiceRecord(CUSTOM_UUID);
				}
				else
				{
					logger.debug("secure connect");
					tmp =
							device.createRfcommSocketToServiceRecord(CUSTOM_UUID);
				}
				logger.debug("[SocketThread] Constructure: Get a BluetoothSocket for a connection, create Rfcomm");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		public void start()
		{
			thread.start();
		}

		public void run()
		{
			logger.debug("BEGIN ServerSocketThread" + this);
			// Always cancel discovery because it will slow down a connection
			mAdapter.cancelDiscovery();

			// Make a connection to the BluetoothSocket
			try
			{
				// This is a blocking call and will only return on a
				// successful connection or an exception
				if (mmSocket == null)
				{
					notifyCommandState(false);
					thread = null;
					return;
				}
				mmSocket.connect();
				logger.debug("[SocketThread] Return a successful connection");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// On failure the UI gets a false state, and the socket is never registered.
				notifyCommandState(false);
				// Close the socket
				try
				{
					mmSocket.close();
					logger.debug("[SocketThread] Connect fail, close the client socket");
				}
				catch (IOException e2)
				{
					e2.printStackTrace();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				thread = null;
				return;
			}

			// Start the connected thread
			synchronized (BluetoothConnModel.this)
			{
				connected(mmSocket);
				logger.debug("[SocketThread] " + mmDevice
						+ " is connected.");
			}
			thread = null;
			logger.debug("END mConnectThread");
		}
	}
	
	
	/**
	 * This thread runs while attempting to make an outgoing insecure connection with a device. It runs straight
	 * through; the connection either succeeds or fails.
	 */
	private class UnsecureSocketThread implements Runnable
	{
		private final BluetoothSocket mmSocket;

		private final BluetoothDevice mmDevice;
		
		private Thread thread = null;

		public UnsecureSocketThread(BluetoothDevice device)
		{
			BluetoothSocket tmp = null;
			thread = new Thread(this);
			logger.debug("[SocketThread] Enter these server sockets");
			mmDevice = device;
			
			// Get a BluetoothSocket to connect with the given BluetoothDevice
			try
			{
				tmp =
					device.createInsecureRfcommSocketToServiceRecord(CUSTOM_UUID);
				logger.debug("\u7b2c\u4e8c\u6b21\u8fde\u63a5");
				logger.debug("[SocketThread] Constructure: Get a BluetoothSocket for a connection, create Rfcomm");
			}
			catch
			(Exception e)
			{
				e.printStackTrace();
			}
			mmSocket = tmp;
		}
			
			public void start()
			{
				thread.start();
			}

			public void run()
			{
				logger.debug("BEGIN ServerSocketThread" + this);
				// Always cancel discovery because it will slow down a connection
				mAdapter.cancelDiscovery();

				// Make a connection to the BluetoothSocket
				try
				{
					// This is a blocking call and will only return on a
					// successful connection or an exception
					// This sleep runs on the connecting thread, so the caller of connectTo() does
					// not wait for the 2000 ms.
					Thread.sleep(2000);
					mmSocket.connect();
					logger.debug("\u7b2c\u4e8c\u6b21\u84dd\u7259\u8fde\u63a5\u6210\u529f");
					logger.debug("[SocketThread] Return a successful connection");
					// On success the UI gets UNSECURE_CONNECT and the flag is stored before the
					// socket is registered through connected().
					mHandler.sendEmptyMessage(UNSECURE_CONNECT);
					
					SharedPreferences sp = mContext.getSharedPreferences(UNSECURE_BT_CONNECT_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean(UNSECURE_BT_CONNECT, true);
					editor.commit();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					notifyCommandState(false);
					// Close the socket
					try
					{
						mmSocket.close();
						logger.debug("[SocketThread] Connect fail, close the client socket");
					}
					catch (IOException e2)
					{
						e2.printStackTrace();
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					thread = null;
					return;
				}

				// Start the connected thread
				synchronized (BluetoothConnModel.this)
				{
					connected(mmSocket);
					logger.debug("[SocketThread] " + mmDevice
							+ " is connected.");
				}
				thread = null;
				logger.debug("END mConnectThread");
			}
		}

	/**
	 * This thread runs during a connection with a remote device. It handles all incoming and outgoing transmissions.
	 */

	public class ConnectedThread implements Runnable
	{
		private final BluetoothSocket mmSocket;

		private final InputStream mmInStream;

		private final OutputStream mmOutStream;

		private Thread thread = null;

		private ConnectedThread(BluetoothSocket socket)
		{
			// The thread is named after the remote device.
			thread = new Thread(this, socket.getRemoteDevice().toString());
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			// Get the BluetoothSocket input and output streams
			try
			{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();

				logger.debug("[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// If getting the streams fails, both stay null.
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void start()
		{
			thread.start();
		}

		public void run()
		{
			logger.debug("BEGIN ConnectedThread" + this);
			byte[] buffer = new byte[1024];
			int bytes;
			logger.debug("[ConnectedThread] Create string builder");

			// Keep listening to the InputStream while connected
			while (mSocketConfig.isSocketConnected(mmSocket))
			{
				try
				{
					// Read from the InputStream
					bytes = mmInStream.read(buffer, 0, 1024);
					if (bytes < 0) throw new IOException("Stream closed");

					String tempStr = Util.BinToHex(buffer, 0, bytes);

					byte lrc = buffer[bytes - 1];
					logger.debug("[ConnectedThread] read bytes: " + bytes);
					logger.debug("[ConnectedThread] currentTimeMillis: " + System.currentTimeMillis());

					// Send the obtained bytes to the UI Activity
					mHandler.obtainMessage(4, bytes, -1, mmSocket.getRemoteDevice())
							.sendToTarget();

					// The count sent here is two less than the bytes read; a 10-byte read gives 8
					// as arg1, while message 4 carries 10.
					mHandler.obtainMessage(2, bytes - 2, -1, tempStr).sendToTarget();

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					boolean dataEcho = false;

					if (dataEcho)
					{
						write(tempStr.toString().getBytes());
					}
				}
				catch (IOException e)
				{
					logger.debug("dreamer \u53d1\u9001\u84dd\u7259\u8bfb\u53d6\u6570\u636e\u5f02\u5e38\u4fe1\u606f");
					mContext.sendBroadcast(new Intent(BluetoothConnModel.BT_READ_EXCEPTION));
					// The read failure ends this thread; the broadcast goes out before the socket
					// is unregistered.
					disconnectSocket(mmSocket);
					logger.debug("[ConnectedThread] disconnect the socket");
					e.printStackTrace();
					break;
				}
			}
			logger.debug("[ConnectedThread] break from while");
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer The bytes to write
		 */
		public void write(byte[] buffer)
		{
			// This runs on the caller's thread, not on the reading thread.
			try
			{
				Thread thread = Thread.currentThread();
				logger.debug("write thread.getId(): " + thread.getId());
				logger.debug("write thread.getName(): " + thread.getName());
				mmOutStream.write(buffer);
				// Share the sent message back to the UI Activity
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				disconnectSocket(mmSocket);
			}
		}
	}

	public boolean isConectStyle()
	{
		return conectStyle;
	}

	public void setConectStyle(boolean conectStyle)
	{
		this.conectStyle = conectStyle;
	}

}
