/*
 * Keeps one shared connection to a Bluetooth device, created through GetInstance, and exchanges
 * length-prefixed frames with it that end in an XOR checksum. BluetoothConnModel does the socket
 * work and reports back through MessageHandler. The handler updates the connection flag,
 * reassembles incoming chunks into frames and passes payloads to the BluetoothReceiveListener.
 * write and send wrap a payload as 0x4d, two length bytes, the payload and a checksum. send and
 * read(int) then poll the volatile run_state flag, which the handler clears once a frame arrives,
 * while read(byte[]) polls blthreaddata instead. beginConnectBth blocks until the handler reports
 * a connection state.
 */
package com.elvotro.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.TypeConversion;
import com.elvotro.protol.android.BluetoothReceiveListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class BluetoothService {

	Logger logger  = Logger.getInstance(BluetoothService.class);
	/**
	 * Created in the constructor, and MessageHandler calls the implicit no-argument Handler
	 * constructor, so it is bound to the looper of the thread that first built the instance.
	 */
	private static MessageHandler msgHandler;
	/**
	 * Volatile so the polling loops in beginConnectBth and the read methods see changes made on
	 * the handler thread and in the broadcast receiver.
	 */
	private volatile boolean isConnected = false;// 标注连接状态
	private int connectMaxTimes = 10;// 最大重试连接次数
	private int connectedTimes = 0;// 完成连接的次数
	private static BluetoothService m_Instance = null;
	public BluetoothSocket bluetoothSocket = null;
	public Thread connectBthTask = null;
	public InputStream bthInputStream = null;
	public OutputStream bthOutputStream = null;
	BluetoothDevice device = null;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_DISCONNECTED = 7;// 蓝牙深度断开
	private final static int MESSAGE_CONNECGED_SUCCESS = 2001;// 蓝牙连接成功
	private BluetoothConnModel mConnService = null;
	private BluetoothDevice mDevice = null;
	
	/**
	 * Start of a frame still being reassembled by MESSAGE_READ; after each message is handled it
	 * is non-null exactly when accepting is true.
	 */
	private byte[] acceptData;// 接受到的数据
	
	String BTAddress;
	
	
	public static final String CONNECT_REQUEST_ACTION = "CONNECT_REQUEST_ACTION";
    public static final String DISCONNECT_REQUEST_ACTION = "DISCONNECT_REQUEST_ACTION";
    public static final String REQUEST_COMMAND_STATE = "REQUEST_COMMAND_STATE";
    public static final String SEND_MSG_FROM_BT_ACTION = "SEND_MSG_FROM_BT_ACTION";
    public static final String REQUEST_ECHO_ACTION = "REQUEST_ECHO_ACTION";
	public static final int COMMAND_STATE = 6;
	
	public static final String TOAST = "toast";
	
	Context context;

	BluetoothReceiveListener listener;

	/**
	 * Payload of the last valid frame, without header, length bytes and checksum. read(int) and
	 * send clear it before waiting, so null means no frame arrived.
	 */
	private byte[] readData;
	
	/**
	 * Lock for read(byte[]) only; being its own Byte object, it is separate from this object's
	 * monitor, which the synchronized methods take.
	 */
	private Byte readBufferClock;

	private BtBroadcast receiver;

	private BluetoothService(Context context, BluetoothReceiveListener listener) {
		readBufferClock = new Byte((byte) 0);
		this.context = context;
		this.listener = listener;
		// mConnService is always null at this point, so the instance always creates its handler
		// and starts a session here.
		if (mConnService == null) {
			msgHandler = new MessageHandler();
			mConnService  = new BluetoothConnModel(context, msgHandler);
			mConnService.startSession();
		}
	}

	/**
	 * The first caller's context and listener are kept; later calls return the same instance and
	 * their arguments are ignored.
	 */
	public static BluetoothService GetInstance(Context context, BluetoothReceiveListener listener) {
		if (m_Instance == null) {
			m_Instance = new BluetoothService(context, listener);
		}
		return m_Instance;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public synchronized void setConnected(boolean connected) {
		this.isConnected = connected;
	}

	public boolean init(String strBTAddress) {
		return beginConnectBth(strBTAddress);
	}
	
	public boolean isConectStyle() {
		return conectStyle;
	}

	public void setConectStyle(boolean conectStyle) {
		this.conectStyle = conectStyle;
	}

	
	/**
	 * Starts a connection to strBTAddress and waits in 50 ms sleeps until MessageHandler handles
	 * COMMAND_STATE and sets runstate, then returns the flag that message set. There is no
	 * timeout, and the handler runs on the creating thread's looper, so this must be called from
	 * another thread. If already connected it returns at once without reconnecting.
	 */
	public boolean beginConnectBth(String strBTAddress) {
		logger.error("dreamer beginConnectBth");
		// 如果蓝牙没有连接
		if (!isConnected()) {
			logger.error("dreamer 开始连接蓝牙设备");
			this.BTAddress = strBTAddress;
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strBTAddress);
			mConnService.setConectStyle(conectStyle);
			mConnService.startSession();
			// Cleared right before connectTo so the wait below ends only on a state message
			// handled after this point.
			runstate = false;
			mConnService.connectTo(device);
			
			// Registered once; StopConnectBth, BLEunregisterReceiver and disConnected null it, so
			// a later connect registers it again.
			if(receiver == null){
				receiver = new BtBroadcast();
				IntentFilter iFilter = new IntentFilter();
				iFilter.addAction("com.elvotro.android.aishua.BT_READ_EXCEPTION");
				context.registerReceiver(receiver, iFilter);
			}
			
			// 等待连接状态消息 (COMMAND_STATE)
			while( !runstate ){
				for(int i=0;i<0;i++)
					;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return isConnected();
		}
		
		return isConnected();
	}

	public void StopConnectBth() {
		logger.debug("先停止sdk读取");

		// stopRead makes a pending read(byte[]) time out on its next check, and clearing run_state
		// ends read(int) and send waits. The 100 ms sleep gives both time to notice before the
		// socket is dropped.
		stopRead();
		run_state = false;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if( isConnected() ){
			// Cleared directly rather than by a COMMAND_STATE message, so isConnected() is already
			// false when the disconnect call runs.
			isConnected = false;
			mConnService.disconnectSocketFromAddress(BTAddress);
		}
		
		if(receiver != null ){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		
	}
	
	public void BLEunregisterReceiver(){
		// The null check avoids the IllegalArgumentException Android throws when unregistering a
		// receiver that is not registered; the connection is not touched.
		if(receiver != null ){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	public void closeResource() {
		StopConnectBth();
	}

	/**
	 * Passed to BluetoothConnModel at the start of each beginConnectBth, so a change affects only
	 * the next connection attempt.
	 */
	private boolean conectStyle = false;

	/**
	 * Milliseconds left for the current read(byte[]); zero or below ends it.
	 */
	volatile long spendTime = 0;// 循环等待的总时间
	
	/**
	 * Timeout for read(byte[]) only; read(int) and send take their wait time as an argument.
	 */
	long outTimeMill = 3 * 1000;// 读超时时间

	/**
	 * 设置读取超市时间
	 * 
	 * @param outtime
	 */
	public void setTimeOutTime(long outtime) {
		this.outTimeMill = outtime;
		logger.debug("停止柱塞");
		// Clearing run_state ends any read(int) or send wait as if data had arrived. onTimeOut is
		// not called, and the caller gets readData, which is null if nothing came.
		run_state = false;
	}

	public void stopRead() {
		// -2000 is below zero, so read(byte[]) throws "read time out" on its next check; the next
		// read call reloads spendTime from outTimeMill.
		spendTime = -2000;
	}
	
	/**
	 * Last whole verified frame, including header and checksum, set by MessageHandler.
	 * read(byte[]) nulls it after copying, and send clears it so an old frame is not returned.
	 */
	private volatile byte blthreaddata[] = null;
	
	/**
	 * Polls blthreaddata every 200 ms until a frame arrives, the outTimeMill budget runs out or
	 * the link drops. A valid frame has its length bytes and payload, without header and checksum,
	 * copied into readdata, and i - 2 is returned. For example, a 9-byte frame with a 5-byte
	 * payload returns 7, so readdata must hold at least that many. Invalid frames are discarded
	 * and polling continues. An interrupted sleep returns -1.
	 */
	public int read(byte[] readdata) throws IOException {
		if (!isConnected()) {
			throw new IOException("Bluetooth is close");
		}
		int readStep = 200;// single time
        				
		synchronized (readBufferClock) {
			// Reset on each call; with the default 3000 ms, fifteen idle 200 ms polls bring it to
			// 0 and the next pass throws.
			spendTime =  outTimeMill;
			
			while (isConnected()) {
				
					try {
						if( spendTime <= 0 ){
							throw new IOException("read time out");
						}
						
						int i=0;
						if(blthreaddata != null)
							   i = blthreaddata.length;

				        if (i > 0) {
				               logger.debug(" Bluetooth read Data length: "+ i);
			                   byte[] readdatatmp = new byte[blthreaddata.length];
			                   System.arraycopy(blthreaddata, 0, readdatatmp, 0,readdatatmp.length);
			                   blthreaddata = null;
			                   // Fewer than 4 bytes cannot hold header, length and checksum, so
			                   // the frame is dropped.
			                   if (i < 4) {
			                	   logger.debug("datalen error");
			                	   continue;
			                   }
			                   byte[] lenbuf = new byte[2];
			                   lenbuf[0] = readdatatmp[1];
     	                       lenbuf[1] = readdatatmp[2];
			                   int packetLength=TypeConversion.bytesToShortEx(lenbuf, 0) + 4;
			                   if (checkDate(readdatatmp, i)) {
					                byte[] read = new byte[i - 2];
				                    System.arraycopy(readdatatmp, 1, read, 0, read.length);
				                    System.arraycopy(read, 0, readdata, 0, i - 2);
				                    return (i - 2);
				                } else {
					                 continue;
				                }
						} else {

							try {
								spendTime -= readStep;
								Thread.sleep(readStep);
								continue;
							} catch (InterruptedException ine) {
								ine.printStackTrace();
							}
						}

					} catch (BufferUnderflowException  bue) {
						
						if( spendTime < -1000 ){
							throw new IOException("user stop");
						}
						
						if( spendTime < 0 ){
							throw new IOException("read time out");
						}
						
						try {
							spendTime -= readStep;
							Thread.sleep(readStep);
							continue;
						} catch (InterruptedException ine) {
							ine.printStackTrace();
						}
						
					} catch (BufferOverflowException boe) {
					}
					return -1;
				}

			// Reached when the connection flag drops, for example after MESSAGE_DISCONNECTED or
			// the BT_READ_EXCEPTION broadcast.
			throw new IOException("FskInputStream is close");

		}
	}
	
	/**
	 * Accepts a frame when the length in bytes 1 and 2, plus 4, equals len, and the last byte
	 * equals the XOR of all bytes before it. A length of 5 needs len 9. The leading byte is not
	 * checked.
	 */
	private boolean checkDate(byte[] readdata, int len) {
		byte[] lenbuf = new byte[2];
		lenbuf[0] = readdata[1];
		lenbuf[1] = readdata[2];
		int datalen=TypeConversion.bytesToShortEx(lenbuf, 0);
		logger.debug( "datalength:" + datalen + "readdata "+ len);
		if (datalen + 4 == len) {
			if (readdata[len - 1]!= (byte) CalCrc(readdata, 0, len - 1)) {
				logger.debug("data xor error ");
				return false;
			}
		} else {
			logger.debug("datalen error");
			return false;
		}
		return true;
	}

	/**
	 * XOR of len bytes from startpos. Bytes are sign-extended, so the int can be negative, but
	 * callers cast to byte and only the low 8 bits count; 0x4d, 0x00, 0x01, 0x10 gives 0x5c.
	 */
	private int CalCrc(byte[] buf, int startpos, int len) {
		int i = 0;
		int tmp = 0;
		for (i = startpos; i < startpos + len; i++) {
			tmp = tmp ^ buf[i];
		}
		return tmp;
	}
	
	
	/**
	 * True while acceptData holds the start of a frame whose remaining bytes are expected in later
	 * MESSAGE_READ chunks.
	 */
	private boolean accepting = false;
	/**
	 * Set only by COMMAND_STATE handling; beginConnectBth clears it and waits for it.
	 */
	private volatile boolean runstate = false;
	/**
	 * True while read(int) or send waits. It is cleared by a complete valid frame,
	 * MESSAGE_DISCONNECTED, the BT_READ_EXCEPTION broadcast, setTimeOutTime, StopConnectBth or the
	 * wait's own timeout.
	 */
	private volatile boolean run_state = false;
	String strBTPsd = "1234";
	String uuidHeader = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * Waits for MessageHandler to deliver a frame, without sending anything, for at most time/10
	 * steps of 10 ms. With time 3000 that is 300 checks, and a time under 10 gives no steps and
	 * times out at once. On timeout it calls onTimeOut and returns readData, which stays null
	 * unless a frame arrived. It holds this object's lock throughout, so write, setConnected and
	 * disConnected wait until it returns.
	 */
	public synchronized byte[] read(int time) {
		byte[] read = null;
		if (isConnected()) {
			readData = null;
			run_state = true;
			while (run_state) {
				Thread id = Thread.currentThread();
			    logger.error("id: "+id.getId());
			    logger.error("name: "+id.getName());
				for (int i = 0; (i < (time / 10)); i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!run_state) {
						logger.debug("接受到數據");
						break;
					}
				}

				if (run_state) {
					logger.debug("蓝牙接收数据超时");

					listener.onTimeOut();
					run_state = false;
				}
			}
			if (readData != null) {
				logger.debug("bluetooth read data length:"+ readData.length);
			}

			return readData;
		} else {
			logger.debug("蓝牙设备未连接");
		}
		return read;
	}
	/**
	 * Frames data as 0x4d, length high byte, length low byte, payload and the XOR of all preceding
	 * bytes, then writes it without waiting for a reply. For example, {0x10} becomes {0x4d, 0x00,
	 * 0x01, 0x10, 0x5c}. When not connected the data is dropped with only a log entry.
	 */
	public synchronized void write(byte[] data) {
		if (isConnected()) {
			byte[] senddata;

			senddata = new byte[data.length + 4];

			senddata[0] = (byte) 0x4d;
			senddata[1] = (byte) (data.length / 256);
			senddata[2] = (byte) (data.length % 256);

			System.arraycopy(data, 0, senddata, 3, data.length);

			senddata[senddata.length - 1] = (byte) CalCrc(senddata, 0,senddata.length - 1);

			logger.debug("bluetooth senddata length:"+ senddata.length);

			mConnService.writeToAllSockets(senddata);
		} else {
			logger.debug("蓝牙未连接");
		}
	}
	
	/**
	 * Builds the same frame as write, then waits like read(int) for the reply payload. Old
	 * readData and blthreaddata are cleared first so an earlier frame is not returned.
	 */
	public byte[] send(byte[] data, int time) {
		byte[] read = null;
		if (isConnected()) {
			readData = null;
			blthreaddata = null;
			byte[] senddata;

			senddata = new byte[data.length + 4];

			senddata[0] = (byte) 0x4d;
			senddata[1] = (byte) (data.length / 256);
			senddata[2] = (byte) (data.length % 256);

			System.arraycopy(data, 0, senddata, 3, data.length);

			senddata[senddata.length - 1] = (byte) CalCrc(senddata, 0,
					senddata.length - 1);

			logger.debug("bluetooth senddata length:" + senddata.length);

			// Set before writing so a fast reply, which clears it on the handler thread, is not
			// overwritten afterwards.
			run_state = true;
			mConnService.writeToAllSockets(senddata);

			while (run_state) {
				for (int i = 0; (i < (time / 10)); i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!run_state) {
						logger.debug("接受到數據");
						break;
					}
				}

				if (run_state) {
					logger.debug("蓝牙接收数据超时");

					listener.onTimeOut();
					run_state = false;
				}
			}
			if (readData != null) {
				logger.debug("返回數據長度:" + readData.length);
			}

			return readData;
		} else {
			logger.debug("蓝牙设备未连接");
		}
		return read;
	}
	
	
	private class MessageHandler extends Handler {
        public String deviceName = null;
        public void handleMessage(Message msg) {
        	logger.debug("收到消息通知 handleMessage " + msg.what);
            switch (msg.what) {
            // Sets the connection flag from the bundle and reports -2 when it is false. In both
            // cases it sets runstate so beginConnectBth returns.
            case COMMAND_STATE:
            	setConnected(msg.getData().getBoolean(REQUEST_COMMAND_STATE));
            	logger.debug("连接状态:" + msg.getData().getBoolean(REQUEST_COMMAND_STATE));
            	if( !msg.getData().getBoolean(REQUEST_COMMAND_STATE)){
            		listener.onError(-2, "蓝牙断开连接");
            	}
            	runstate = true;
            	break;
            	
            case MESSAGE_CONNECGED_SUCCESS:
            	// Success is reported through onError with code 0.
            	listener.onError(0, "蓝牙连接成功");
            	break;
            	
            case MESSAGE_DISCONNECTED:
            	   // Drops any half-built frame, ends any read(int) or send wait, and marks the
            	   // link down so read(byte[]) throws.
            	   logger.debug("蓝牙连接断开 dreamer2");
            	   
            	   listener.onError(-2, "蓝牙连接断开");
            	   acceptData = null;
            	   accepting = false;
            	   run_state = false;
            	   isConnected = false;
            	
            	   break;
            // Chunks arrive as hex text in msg.obj. Chunks are appended until the length field
            // plus 4 bytes are held. Then the XOR checksum is checked, and the payload (bytes 3 to
            // length+2) is delivered and stored in readData, the whole frame in blthreaddata for
            // read(byte[]). Clearing run_state then wakes read(int) or send.
            case MESSAGE_READ:     	
            	if(msg.obj!=null){
            		String mBluetoothMsg =(String) msg.obj;
            		logger.debug("长度"+msg.arg1);
            		// msg.arg1 is only logged; the frame length comes from the decoded bytes.
            		byte[] temp = Util.HexToBin(mBluetoothMsg);
            		
            		if( accepting ){
            			
            			byte[] tmepaccept = new byte[temp.length + acceptData.length];

       					System.arraycopy(acceptData, 0, tmepaccept, 0, acceptData.length);
       					System.arraycopy(temp, 0, tmepaccept, acceptData.length, temp.length);

           				acceptData = new byte[tmepaccept.length];
           				System.arraycopy(tmepaccept, 0, acceptData, 0, tmepaccept.length);
           				int acceptDataSumLen = 0;
           				// With fewer than 3 bytes the length field is incomplete, so it keeps
           				// waiting.
           				if( acceptData.length < 3 ){
           					logger.debug("继续接收");
           					accepting = true;
           				} else {
           				if( acceptDataSumLen == 0 ){
           					acceptDataSumLen = Util.UnB(acceptData[1]) * 256
            					+ Util.UnB(acceptData[2]);
            				logger.debug("重新计算长度 "+ acceptDataSumLen);
           				}
           				
       					// With a length field of 5, 7 bytes wait for more, 9 are checked, and 10
       					// are rejected with the whole buffer dropped, including any bytes of a
       					// following frame.
       					if( acceptDataSumLen + 4 == acceptData.length ){
       						byte sum = (byte) CalCrc(acceptData, 0, acceptData.length - 1);

       						if ( sum == acceptData[acceptData.length - 1] ) {

       							byte[] read = new byte[acceptData.length - 4];
       							System.arraycopy(acceptData, 3, read, 0, read.length);
       							listener.onReceiveData(read);
       							readData = new byte[read.length];
       							System.arraycopy(read, 0, readData, 0, read.length);
       							// The whole frame goes to read(byte[]), while readData gets just
       							// the payload for read(int) and send.
       							blthreaddata = acceptData;
       							acceptData = null;
       							run_state = false;
       							accepting = false;
       						} else {
       							// run_state stays set, so a waiting read(int) or send runs on to
       							// its timeout.
       							logger.debug("数据校验出错");
       							listener.onError(-1, "数据校验失败");
       							accepting = false;
       							acceptData = null;
       						}
       					}else if(  acceptDataSumLen + 4 > acceptData.length){
       						logger.debug("继续接收");
       						accepting = true;
       					}else{
       						listener.onError(-1, "数据长度错误");
       						acceptData = null;
       						accepting = false;
       					}
           				}
            			
            		}else{
            		
            			acceptData = new byte[temp.length];
            			System.arraycopy(temp, 0, acceptData, 0, temp.length);

            			// A chunk of 3 bytes or fewer that starts with 0x6d is kept, and later
            			// chunks are appended to it; a chunk not starting with 0x6d is dropped.
            			// The accepting branch does not check the leading byte.
            			if (acceptData.length > 3 && acceptData[0] == 0x6d) {
            				int 	acceptDataSumLen = Util.UnB(acceptData[1]) * 256
                				+ Util.UnB(acceptData[2]);
            				logger.debug("收到数据长度" + acceptData.length);
            				logger.debug("数据总长度" + acceptDataSumLen);

            				if ( acceptData.length == acceptDataSumLen + 4 ) {
            					byte sum = (byte) CalCrc(acceptData, 0, acceptData.length - 1);

            					if ( sum == acceptData[acceptData.length - 1] ) {

            						byte[] read = new byte[acceptData.length - 4];
            						System.arraycopy(acceptData, 3, read, 0, read.length);
            						listener.onReceiveData(read);
            						readData = new byte[read.length];
            						System.arraycopy(read, 0, readData, 0, read.length);
            						blthreaddata = acceptData;
            						acceptData = null;
            						run_state = false;
            						accepting = false;
            					} else {
            						logger.debug("数据校验出错");
            						listener.onError(-1, "数据校验失败");
            						accepting = false;
            						acceptData = null;
            					}
            				} else if(  acceptData.length < acceptDataSumLen + 4 ){
            					logger.debug("数据长度不够,继续等待");
            					accepting = true;
            				}else{
            					listener.onError(-1, "数据长度错误");
            					acceptData = null;
            					accepting = false;
            				}
            			} else if (acceptData.length > 0 && acceptData[0] == 0x6d) {
            				logger.debug("数据长度不够,继续等待");
            				accepting = true;
            			} else {
            				acceptData = null;
            				accepting = false;
            			}
            		
            		}
            		
            		// The name stored by MESSAGE_DEVICE_NAME is cleared after every read message
            		// that carries text.
            		deviceName = null;
            	}  	        
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mDevice = (BluetoothDevice)msg.obj;
                deviceName = mDevice.getName();
                break;
            }
        }
        /**
         * Prefixes str with "Me : " for OUTGOING_MSG or with deviceName for INCOMING_MSG, leaves
         * other actions as they are, and broadcasts the text in the STR extra.
         */
        private void sendBroadcast(String str, String action) {

            if(action.equals("OUTGOING_MSG")) {
                str =  "Me : "+str;
            } else if(action.equals("INCOMING_MSG"))
                str = deviceName + " : " + str;

            Intent i = new Intent(action);
            i.putExtra("STR", str);
            context.sendBroadcast(i);
            
        }

    }
	
	/**
	 * Handles the BT_READ_EXCEPTION action registered in beginConnectBth: it ends any read(int) or
	 * send wait and marks the link down, without calling the listener or BluetoothConnModel.
	 */
	private class BtBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.elvotro.android.aishua.BT_READ_EXCEPTION".equals(action)){
				logger.debug("dreamer蓝牙读取数据异常" );
				run_state = false;
				isConnected = false;
			}
         
		}
	}
	
	/**
	 * Terminates the BluetoothConnModel session and unregisters the receiver; unlike
	 * StopConnectBth it does not end pending reads or clear isConnected itself.
	 */
	public synchronized void disConnected() {
		logger.debug("蓝牙断开");
		mConnService.terminated();
		if(receiver != null ){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
