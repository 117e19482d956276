package com.elvotro.cswiper4;

import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.CommandAnalyze;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.ICommandConstant;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each public command follows the same sequence: check the busy state, connect, derive a timeout,
 * optionally pause, submit, unpause, then parse. It returns null when the device is busy, the
 * connection fails, the read times out, the user stops, an I/O error occurs, or no response
 * arrives.
 */
public class CSwiper {
	private Logger logger = Logger.getInstance(CSwiper.class);
	private CommandControl command = CommandControl.getInstance();
	private boolean userstop = false;
	private PhoneParameter phoneParameter;
	
	public CommandReturn Get_MAC(int MAC_mode, int keyindex, byte[] Random, byte[] other,
			byte[] data) {
		// Same as the full overload with mac_ecb set to 0.
		return Get_MAC(0, MAC_mode, keyindex, Random, other, data);
	}
	
	public CommandReturn Get_MAC(int mac_ecb,int MAC_mode,int keyindex,byte[] Random,byte[] other,byte[] data){
		CommandReturn receiveData = null;// 接收数据
		// While another command holds the device, this reports onusedError and returns null
		// without sending anything.
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 10000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					// A numeric head length is added to 10000. If it is missing or not a number,
					// the 10000 default stays.
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 10000;
				} catch (Exception e) {
				}
				// phoneParameter must be set before any command. A null there is swallowed by the
				// head-length parse but throws here.
				if (phoneParameter.getLastreading().equals("0")) {
					// When lastreading is "0" the reader is paused before sending. Every path that
					// reaches the response or a timeout unpauses it again with
					// pausesCSwiper(false).
					pausesCSwiper(true);
				}
				buffer = command.submit(new ICommandConstant().GET_MAC_ForAndpay(mac_ecb, MAC_mode, keyindex, Random, other, data),
						deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if (buffer != null) {
				CommandAnalyze commandAnalyze = new CommandAnalyze(null);
				receiveData = commandAnalyze.Parse_Preliminary(buffer);
				logger.debug("返回结果：" + receiveData.Return_Result);
				// Parse_GetMAC runs only for result 0 with payload. Any other result returns the
				// preliminary parse, and -6 is logged as an FA encryption failure.
				if (receiveData.Return_RecvData != null && receiveData.Return_Result == 0) {
					receiveData = commandAnalyze.Parse_GetMAC(receiveData);
					logger.debug("计算mac成功");
				}else if(receiveData.Return_RecvData != null && receiveData.Return_Result==-6){
					logger.debug("计算mac失败,FA加密失败");
				}
			} else {
				logger.debug("计算mac失败");
			}
		}
		return receiveData;
	}
	public CommandReturn calculateMac(int MAC_mode,int keyindex,byte[] Random,byte[] data){
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					// A numeric head length is added to 3000, so "500" gives 3500. Any parse
					// failure keeps the 2000 default, which is lower than even a head length of 0
					// would give.
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				
				buffer = command.submit(
						ICommandConstant.RQUEST_GETMAC(MAC_mode,keyindex, Random, data),
						deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if (buffer != null) {
				CommandAnalyze commandAnalyze = new CommandAnalyze(null);
				receiveData = commandAnalyze.Parse_Preliminary(buffer);
				logger.debug("返回结果：" + receiveData.Return_Result);
				if (receiveData.Return_RecvData != null
						&& receiveData.Return_Result == 0) {
					receiveData = commandAnalyze.Parse_GetMAC(receiveData);
					logger.debug("计算mac成功");
				}
			} else {
				logger.debug("计算mac失败");
			}
		}
		return receiveData;
	}
	/**
	 * 获取刷卡器当前终端时间
	 */
	public CommandReturn getTerminalTime(){
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				// 休眠模式
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				buffer = command.submit(ICommandConstant.GET_TERMINAL_TIME, deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if (buffer != null)
				receiveData = parseTerminalTime(buffer);
		}
		return receiveData;
	}
	/**
	 * 保存参数
	 * @param data
	 */
	public CommandReturn saveListData(byte[] data){
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.INIT_STORE.length+data.length];
				System.arraycopy(ICommandConstant.INIT_STORE,0 , sendData, 0, ICommandConstant.INIT_STORE.length);
				System.arraycopy(data,0 , sendData, ICommandConstant.INIT_STORE.length, data.length);
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// A null response leaves the result null rather than building an empty CommandReturn.
			if(buffer!=null)
			receiveData = parseTmk(buffer);
		}
		return receiveData;
	}
	public CommandReturn getListData(byte[] data){
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				// This builds the same frame as saveListData. Only the response parser differs.
				byte[] sendData = new byte[ICommandConstant.INIT_STORE.length+data.length];
				System.arraycopy(ICommandConstant.INIT_STORE,0 , sendData, 0, ICommandConstant.INIT_STORE.length);
				System.arraycopy(data,0 , sendData, ICommandConstant.INIT_STORE.length, data.length);
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if(buffer!=null)
				receiveData = parseListData(buffer);
		}
		return receiveData;
	}
	/**
	 * 清空列表参数，恢复成出厂设置
	 *****************/
	public CommandReturn initStore(){
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				// After the INIT_STORE prefix come five bytes: a two-byte length of 3, then three
				// zero bytes.
				byte[] sendData = new byte[ICommandConstant.INIT_STORE.length+2+1+2];
				int index = 0;
				System.arraycopy(ICommandConstant.INIT_STORE,0 , sendData, index, ICommandConstant.INIT_STORE.length);
				index+= ICommandConstant.INIT_STORE.length;
				//分区长度
				sendData[index] = 0;
				sendData[++index] = 3;
				//恢复出厂设置
				++index;
				sendData[index] = 0;
				sendData[++index] = 0;
				sendData[++index] = 0;
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			if(buffer!=null)
			receiveData = parseTmk(buffer);
		}
		return receiveData;
	}
	/*
	 * 解析易宝透传数据
	 */
	private CommandReturn parseListData(final byte[] receiveData) {
		// Byte 5 is the result code and is read without a length check, so callers must pass at
		// least 6 bytes.
		int index = 5;
		//result
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[index];
		if(cr.Return_Result == 0 && receiveData.length >= index + 3){
		
			// Bytes 6 and 7 are the big-endian payload length. For example 0x00 0x14 gives 20: an
			// 8-byte key and a 12-byte value.
			int datalength = (int) ((receiveData[++index]&0xFF)*0X100+(receiveData[++index]&0xFF));
			++index;
			// A payload shorter than the 8-byte key, or longer than the bytes actually received,
			// returns only the result code.
			if (datalength < 8 || datalength > receiveData.length - index) {
				return cr;
			}
			cr.yeepayKey = new byte[8];
			System.arraycopy(receiveData, index, cr.yeepayKey, 0, 8);
			index+=8;
			cr.yeepayValue = new byte[datalength-8];
			System.arraycopy(receiveData, index, cr.yeepayValue, 0, cr.yeepayValue.length);
		}
		return cr;
	}
	/**
	 * 解析终端时间
	 * @param receiveData
	 * @return
	 */
	private CommandReturn parseTerminalTime(final byte[] receiveData){
		int index = 5;
		//result
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[index];
		
		// 时间数据从第8个字节开始
		index = 8;
		if (receiveData.length < index + 7) {
			return cr;
		}
		// The 7 time bytes are copied as they arrive, even when the result code is not zero.
		cr.terminalTime = new byte[7];
		System.arraycopy(receiveData, index, cr.terminalTime, 0, 7);
		return cr;
	}
	/************************
	 * 查询刷卡器参数列表
	 * *************************
	 */
	public CommandReturn getTerminalParameters(byte[] data) {
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				// 休眠模式
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] sendData = new byte[ICommandConstant.GET_TERMINAL_PARAMETERS.length + data.length];
				System.arraycopy(	ICommandConstant.GET_TERMINAL_PARAMETERS, 0, sendData, 0,
						ICommandConstant.GET_TERMINAL_PARAMETERS.length);
				System.arraycopy(data, 0, sendData,
						ICommandConstant.GET_TERMINAL_PARAMETERS.length, data.length);

				buffer = command.submit(sendData, deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// Unlike the other commands, the response is passed to the parser even when buffer is
			// null.
			receiveData = parseTerminalParametersForYeepay(buffer);
		}
		return receiveData;
	}
	
	/*
	 * PINFORMAT 
	 */
	public void pinFormat(byte[] accout,byte[] pinBlock){
		byte[] data = new byte[accout.length+3+1+pinBlock.length];
		//报文长度
		int datalength = (accout.length+1+1+pinBlock.length);
		// The two length bytes are split by 0xFF here, whereas transPin splits by 0x100.
		data[0] = (byte) (datalength / 0XFF);// hibyte
		data[1] = (byte) (datalength % 0XFF);// lobyte
		//分区长度
		int index = 2;
		data[index] = (byte) accout.length;
		//分区数据
		System.arraycopy(accout, 0,data, ++index, accout.length);
		//密码分组长度
		index +=accout.length;
		data[index] = (byte) pinBlock.length;
		//密码分组数据
		System.arraycopy(pinBlock, 0,data, ++index, pinBlock.length);
		index+=accout.length;
	}
	
	/**
	 * 发送 TRANS_PIN 指令
	 * @param data 数据
	 * @param key
	 * @return
	 */
	public CommandReturn transPin(byte[] data,byte[] key) {
		int datalen = 0;
		if (data != null) {
			datalen = data.length;
		}
		CommandReturn receiveData = null;// 接收数据
		if (command.GetUsedState()) {
			onusedError();
		} else {
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if (!bool) {
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength()) + 3000;
				} catch (Exception e) {
				}
				// 休眠模式
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				// Frame layout: [len hi][len lo][data length][data][key length][key]. Data may be
				// null and is then sent with length 0, but key must not be null. Both length bytes
				// keep only the low 8 bits, so lengths above 255 wrap.
				byte[] sendData = new byte[datalen + 3 + 1
								+ key.length];
				// The first two bytes hold the big-endian frame length minus those two bytes. With
				// 8 data bytes and a 16-byte key the array is 28 bytes, so the field is 26 (0x00,
				// 0x1A).
				sendData[0] = (byte) ((sendData.length - 2) / 0X100);// hibyte
				sendData[1] = (byte) ((sendData.length - 2) % 0X100);// lobyte
				// 数据长度
				sendData[2] = (byte) (datalen);
				// 数据
				if (datalen > 0)
					System.arraycopy(data, 0, sendData, 3, datalen);
				// key 长度
				sendData[datalen + 3] = (byte) (key.length);
				// key 数据
				System.arraycopy(key, 0, sendData, datalen + 4, key.length);

				byte[] sendData2 = new byte[ICommandConstant.TRANS_PIN.length + sendData.length];
				System.arraycopy(	ICommandConstant.TRANS_PIN, 0, sendData2, 0,
						ICommandConstant.TRANS_PIN.length);
				System.arraycopy(sendData, 0, sendData2,
						ICommandConstant.TRANS_PIN.length, sendData.length);

				buffer = command.submit(sendData2, deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// Unlike the other commands, the response is passed to the parser even when buffer is
			// null.
			receiveData = parseTransPin(buffer);
		}
		return receiveData;
	}
	
	/*
	 * 解析 TRANS_PIN 返回数据
	 */
	private CommandReturn parseTransPin(final byte[] receiveData) {
		int index = 5;
		//result
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[index];
		if(cr.Return_Result == 0 && receiveData.length >= index + 3){
		
			// Same length prefix as parseListData. Here the whole payload becomes transPin, with
			// no minimum size.
			int datalength = (int) ((receiveData[++index]&0xFF)*0X100+(receiveData[++index]&0xFF));
			++index;
			if (datalength > receiveData.length - index) {
				return cr;
			}
			cr.transPin = new byte[datalength];
			System.arraycopy(receiveData, index, cr.transPin, 0, datalength);
		}
		return cr;
	}
	/**
	 * 同步终端时间
	 * @param date
	 * @return
	 */
	public CommandReturn syncTime(Date date){
		CommandReturn receiveData = null;//接收数据
		if(command.GetUsedState()){
			onusedError();
		}else{
			userstop = false;
			byte[] buffer = null;
			boolean bool = true;
			try {
				final int timeout = 2000;
				bool = startConnect(true);
				if(!bool){
					logger.debug("创建链接异常");
					myInterrupt();
					return receiveData;
				}
				int deviceoutdate = timeout;
				try {
					deviceoutdate = Integer.valueOf(phoneParameter.getHeadlength())+3000;
				} catch (Exception e) {
				}
				//休眠模式
				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				// Seven bytes are reserved after SYNC_TIME for the 14-digit yyyyMMddHHmmss string,
				// packed two digits per byte.
				byte[] sendData = new byte[ICommandConstant.SYNC_TIME.length+7];
				SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmmss");
				String data_time = dateFormate.format(date);
				byte[] data = Util.StringToBcd(data_time);
				System.arraycopy(ICommandConstant.SYNC_TIME,0 , sendData, 0, ICommandConstant.SYNC_TIME.length);
				System.arraycopy(data,0 , sendData, ICommandConstant.SYNC_TIME.length, data.length);
				buffer = command.submit(sendData,deviceoutdate);
				logger.debug("search device is " + buffer);
			} catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return receiveData;
			} catch (FskInputStream.FskReadTimeOutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(7);
				return receiveData;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return receiveData;
			}
			pausesCSwiper(false);
			// Unlike the other commands, the response is passed to the parser even when buffer is
			// null.
			receiveData = parseTmk(buffer);
		}
		return receiveData;
	}
}
