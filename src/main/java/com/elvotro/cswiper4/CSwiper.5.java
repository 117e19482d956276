package com.elvotro.cswiper4;

import android.content.Context;
import android.content.Intent;
import com.elvotro.android.db.DBManager;
import com.elvotro.android.db.DBParameter;
import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.io.FskInputStream;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.ReturnData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * CSwiper提供使用CSwiper进行的刷卡和解析相关功能
 */
public class CSwiper {

	private static CSwiper m_Instance;
	private Logger logger = Logger.getInstance(CSwiper.class);
	private CommandControl command = CommandControl.getInstance();
   	private boolean needexit = false;
   	private boolean instop = false;
   	private boolean userstop = false;
   	private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
   	Intent intent;


   	private Context context;
   	DBManager dboperator;


	private ReturnData parseStatEmvSwiperSecond(byte[] receiveData, int timeOut) throws IOException{
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[5];
		returnData.setAckResult(ackResult);

		if(ackResult == 0){
			returnData = parseStatEmvSwiperThird(receiveData);
			if(returnData.getAckResult() != 0){
				onError(1,"ic卡操作失败,ackResult:"+returnData.getAckResult());
				return returnData;
			}
		}else if(ackResult == 0){		//已刷卡，返回刷卡数据
			logger.debug("已刷卡，返回刷卡数据");
			int index = 6;
			int dataLenth = (receiveData[index]*256 + receiveData[index+1]);
			index = index +2;
			byte[] controlFlag = new byte[4];
			controlFlag[0] = receiveData[index];
			controlFlag[1] = receiveData[9];
			controlFlag[2] = receiveData[10];
			controlFlag[3] = receiveData[11];
			returnData.setControlFlag(controlFlag);
			index = index +4;

			byte cardType = receiveData[index];
			returnData.setCardType(cardType);
			index = index +1;
			byte cardDataLength = receiveData[index];
			returnData.setCardDataLength(cardDataLength);
			index = index +1;
			byte[] cardData = new byte[cardDataLength];
			System.arraycopy(receiveData, index, cardData, 0, cardData.length);
			returnData.setCardData(cardData);

			char[] tmpFlag = (Util.byteToBinaryStr(controlFlag[0])).toCharArray();
			boolean[] flag = new boolean[8];

			for(int i =7; i>=0;i--){
				if(tmpFlag[i] == '1'){
					flag[7-i] = true;
				}else{
					flag[7-i] = false;
				}
			}
			index = index + cardDataLength;
			if(flag[7]){
				logger.debug("终端上送磁道密文长度");
				byte[] cardTrackEncypedLength = new byte[3];
				System.arraycopy(receiveData, index, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
				returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
				index = index + 3;
			}else{
				logger.debug("终端不上送磁道密文长度");
			}
			if(flag[3]){		//终端上送磁道原始数据的长度
				logger.debug("终端上送磁道的原始长度");
				byte[] cardTrackLength = new byte[3];
				System.arraycopy(receiveData, index, cardTrackLength, 0, cardTrackLength.length);
				returnData.setCardTrackLength(cardTrackLength);
				index = index + 3;
			}

			byte[] cardValidDate = new byte[4];
			System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
			returnData.setCardValidDate(cardValidDate);
			index = index + 4;

			byte cardNoLength = receiveData[index];
			returnData.setCardNoLength(cardNoLength);
			index = index +1;
			byte[] cardNoData = new byte[cardNoLength];
			System.arraycopy(receiveData, index, cardNoData, 0, cardNoData.length);
			returnData.setCardNoData(cardNoData);
			index = index + cardNoLength;

			if(!flag[5]){
				logger.debug("上送pan码");
				byte[] pan = new byte[8];
				System.arraycopy(receiveData, index, pan, 0, pan.length);
				returnData.setPan(pan);
				index = index + pan.length;
			}else{
				logger.debug("不上送pan码");
			}

			byte ksnLength = receiveData[index];
			returnData.setKsnLength(ksnLength);
			index = index +1;
			byte[] ksn = new byte[ksnLength];
			System.arraycopy(receiveData, index, ksn, 0, ksn.length);
			returnData.setKsn(ksn);

			if(flag[1]){
				index = index + ksnLength;
				byte[] mac = new byte[8];
				System.arraycopy(receiveData, index, mac, 0, mac.length);
				returnData.setMac(mac);
			}

		}
		String Card_key="";
		if(returnData.getKsn() != null){
			Card_key = Util.BinToHex(returnData.getKsn(), 0, returnData.getKsn().length);
		}
		String Card_DataBox="";
		if(returnData.getCardData() != null){
			Card_DataBox=	Util.BinToHex(returnData.getCardData(), 0, returnData.getCardData().length);
		}
		int Card_Track1Length = 0;
		int Card_Track2Length = 0;
		int Card_Track3Length = 0;
		if(returnData.getCardTrackEncypedLength() != null){
			if(returnData.getCardTrackEncypedLength().length >= 3){
				Card_Track1Length = returnData.getCardTrackEncypedLength()[0];
				Card_Track2Length =	returnData.getCardTrackEncypedLength()[1];
				Card_Track3Length =	returnData.getCardTrackEncypedLength()[2];
			}
		}
		if(returnData.getCardTrackLength() != null){
			if(returnData.getCardTrackLength().length >= 3){
				Card_Track1Length = returnData.getCardTrackLength()[0];
				Card_Track2Length =	returnData.getCardTrackLength()[1];
				Card_Track3Length =	returnData.getCardTrackLength()[2];
			}
		}

		String Card_randomnumber="";
		if(returnData.getRandomData() != null){
			Card_randomnumber=	Util.BinToHex(returnData.getRandomData(), 0, returnData.getRandomData().length);
		}
		String Card_MaskedPAN="";
		if(returnData.getCardNoData() != null){
			Card_MaskedPAN=	new String(returnData.getCardNoData());
		}
		String Card_PAN="";
		if(returnData.getPan() != null){
			Card_PAN=	Util.BinToHex(returnData.getPan(), 0, returnData.getPan().length);
		}
		String Card_ExpirationDate="";
		if(returnData.getCardValidDate() != null){
			Card_ExpirationDate=	new String(returnData.getCardValidDate());
		}
		String Card_MAC="";
		if(returnData.getMac() != null){
			Card_MAC=	Util.BinToHex(returnData.getMac(), 0, returnData.getMac().length);
		}
		int Card_magType = returnData.getCardType();
		byte[] Card_StoreKey=returnData.getCardSeriNo();
		byte[] Card_CardSn55 = returnData. getIc55Data();
		logger.debug("磁道原始数据:"+Card_DataBox);
		String randomnumber = Card_DataBox.substring(Card_DataBox.length()-8);
		logger.debug("随机数:" + randomnumber);
		Card_DataBox = Card_DataBox.substring(0,Card_DataBox.length()-8);
		logger.debug("磁道实际数据:" + Card_DataBox);
		onDecodeCompleted(null, Card_key, Card_DataBox, Card_Track1Length,Card_Track2Length, Card_Track3Length, randomnumber, Card_MaskedPAN,Card_PAN, Card_ExpirationDate, null,Card_MAC,Card_magType, Card_StoreKey, Card_CardSn55);
		return returnData;
	}

	private ReturnData parseStatEmvSwiperFirst(byte[] receiveData, int timeOut){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[5];
		int result = receiveData[5];
		int sResult = 0x80;
		returnData.setAckResult(ackResult);
		logger.debug("result: " + result);
		logger.debug("sResult: " + sResult);
		logger.debug("parseStatEmvSwiperFirst receiveData: "
				+ Util.BinToHex(receiveData, 0, receiveData.length));
		logger.debug("parseStatEmvSwiperFirst ackResult: " + ackResult);
		logger.debug("(byte)(0x80): " + ((byte) (0x80)));
		if(ackResult == (byte)(0x80)){		//命令收到，请刷卡或插入IC卡
			logger.debug("命令收到，请刷卡或插入IC卡");
			onWaitingForCardSwipe();
			byte[] secondData;
			try {
				secondData = command.read(timeOut * 1000);
				returnData = parseStatEmvSwiperSecond(secondData, timeOut);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else{
			logger.debug("命令码错误");
			onError(ackResult,"命令吗错误");
		}

		return returnData;
	}



	public String getKsnForPublicKey() {
		logger.debug("获取KSN");
		CardBean cardbean=SearchDevice();
		String ksn="";
		if(cardbean != null && cardbean.Card_terserilNo != null){
			logger.debug(Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion()));
			ksn = Util.BytesToString(cardbean.GetterVersion());
		}
		return ksn;
	}

	public String getKSN() {
		logger.debug("获取KSN");
		CardBean cardbean=SearchDevice();
		String ksn="";
		if(cardbean != null && cardbean.Card_terserilNo != null){
			logger.debug(Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion()));
			ksn = Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length);
		}
		return ksn;
	}

	public String getKsnForCom() {
		logger.debug("获取KSN");
		CardBean cardbean=SearchDevice();
		String ksn="";
		if(cardbean != null && cardbean.Card_terserilNo != null){
			logger.debug(Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion()));
			ksn = Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length)+"版本:"+Util.BytesToString(cardbean.GetterVersion())+"\n";
		}
		return ksn;
	}


	private PhoneParameter phoneParameter;


	protected String getAdap() {
		logger.debug("适配性检查");
		CardBean cardbean;
		String adap="";
		if(command.GetUsedState()){
			onusedError();
			return null;
		}
		userstop = false;
		logger.error("PHONE PARAMETER IS " + phoneParameter);
		if(phoneParameter == null){
			phoneParameter = new PhoneParameter();
			phoneParameter.setInSampleF("44100");
			phoneParameter.setOutSampleF("44100");
			phoneParameter.setHeadlength("150");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setPausestype("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setStreamVolumeflags("0");
		}
		cardbean=getAdaptation(phoneParameter);

		stopCSwiper();
		if(cardbean !=null && cardbean.Card_terserilNo != null)
		{
			adap=Util.BinToHex(cardbean.Card_terserilNo, 0, cardbean.Card_terserilNo.length) ;
		}


		return adap;
	}

	private CardBean getAdaptation(PhoneParameter phoneparameter) {
		CardBean cardbean = new CardBean();
		logger.debug("进行手机适配性检查");
		int frequencysuccess=0;
		int time=0;
		int frequencycurrent=1;
		if(phoneparameter.getInSampleF().equals("44100")||phoneparameter.getInSampleF().equals("32000")){
			frequencycurrent=4;
		}
		if(phoneparameter.getInSampleF().equals("24000")){
			frequencycurrent=3;
		}
		if(phoneparameter.getInSampleF().equals("16000")){
			frequencycurrent=2;
		}
		if(phoneparameter.getInSampleF().equals("8000")){
			frequencycurrent=1;
		}

		phoneparameter.setSendspeed(frequencycurrent+"");
		try {
			command.setf2fFrequency(phoneparameter);
			command.connect(8000,true,phoneparameter);
			pausesCSwiper(true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(!command.isConnect()){
			frequencycurrent = 0;
		}
		// Step down through the send speeds until the device answers the KSN request
		while(frequencycurrent>=1 && frequencysuccess==0){
			logger.debug("CURRENT FREQ IS " + frequencycurrent);
			try {
				phoneparameter.setSendspeed(frequencycurrent+"");
				command.setf2fFrequency(phoneparameter);
				byte[] res = command.submit(CommandConstant.RRQUEST_GETKSN,4000);
				if(res != null) {
					cardbean = parseKsn(res);
					frequencysuccess = frequencycurrent;
				}else {
					frequencycurrent--;
				}
			}catch (FskInputStream.FskInputStreamUserStop e) {
				logger.debug("用户取消操作异常");
				frequencycurrent=0;
			}catch (FskInputStream.FskReadTimeOutException e) {
				time++;
				if(time==1)
				{
					if (frequencysuccess==0) {
						frequencycurrent--;
					}
					time=0;
				}

			}catch (IOException e) {
				if (frequencysuccess==0) {
					frequencycurrent--;
				}
			}
		}
		if(frequencysuccess!=0){
			dboperator = DBManager.GetInstance(context);
			Map<String, String> wheremapphonedelete=new HashMap<String, String> ();
			wheremapphonedelete.put("modelnumber=", CommandControl.getDeviceName());
			dboperator.del("TB_PHONE_PARAMETER", wheremapphonedelete);

			logger.debug("这款手机的适配频率为: "+frequencysuccess+"K 手机品牌:" + CommandControl.getDeviceName() + " 手机系统 :"+ CommandControl.getDeviceOS() +" 采用频率:"+command.inf2fCodeParams.getSampleF()+" 前导码长度:"+command.out.getHeadLength()/frequencysuccess);


			phoneParameter.setHeadlength(command.out.getHeadLength()/frequencysuccess+"");
			phoneParameter.setModelnumber(CommandControl.getDeviceName());
			phoneParameter.setOSname(CommandControl.getDeviceOS());
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setInSampleF(command.inf2fCodeParams.getSampleF()+"");
			phoneParameter.setOutSampleF(command.outf2fCodeParams.getSampleF()+"");
			phoneParameter.setSendspeed(frequencysuccess+"");
			phoneParameter.setPausestype("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setDecodeprm("0");
			DBParameter dbparameter=new DBParameter();
			dbparameter.setHeadlength(phoneParameter.getHeadlength());
			dbparameter.setInSampleF(phoneParameter.getInSampleF());
			dbparameter.setIsSoundeffect("0");
			dbparameter.setLastreading("0");
			dbparameter.setModelnumber(phoneParameter.getModelnumber());
			dbparameter.setOldInSampleF(phoneParameter.getInSampleF());
			dbparameter.setOldOutSampleF(phoneParameter.getOutSampleF());
			dbparameter.setOldSendspeed("1");
			dbparameter.setOSname(phoneParameter.getOSname());
			dbparameter.setOutSampleF(phoneParameter.getOutSampleF());
			dbparameter.setPausestype("0");
			dbparameter.setStreamVolume("85");
			dbparameter.setDecodeprm("1");
			dbparameter.setPlaytime("0");
			dbparameter.setStreamVolumeflags("0");
			dbparameter.setSendspeed(phoneParameter.getSendspeed());
			dboperator.insert("TB_PHONE_PARAMETER", dbparameter);
			if(Util.BytesToString(cardbean.GetterVersion()).equals("vHH1.04")){
				phoneParameter.setSendspeed(dbparameter.getOldSendspeed());
				command.setf2fFrequency(phoneParameter);
			}
		}else {
			logger.debug("自动搜索适配频率失败");
		}
		return cardbean;
	}


	//取消刷卡
	public void Cancellastcmd(){
		if(command.isConnect()){
			command.write(CommandConstant.RRQUEST_EXIT);
		}
	}


	/**
	 * deleteCSwiper()
	 * 	退出程序时,使用它来执行CSwiper清理函数
	 */
	public void deleteCSwiper() {
		logger.debug("deleteCSwiper");
		SstopCSwiper();

		resetCSwiper();
		unregisterServiceReceiver();
		getAudioVolume();
		m_Instance = null;
	}

	/**
	 * pausesCSwiper()
	 * 暂停接收输入的录音数据
	 */
	private void pausesCSwiper(boolean status)
	{
		logger.debug("设置录音数据暂停:" + status);
		if(command != null && command.in != null)
		{
			command.in.pausesAudio(status);
		}
	}
	/**
	 * stopCSwiper()
	 * 取消刷卡时,使用它来中断CSwiper刷卡控制
	 */
	public void stopCSwiper() {
		logger.error("stopCSwiper(), needexit=" + needexit + "  current state is " + state);
		if(!instop)
		{
			instop = true;
			if(state != CSwiperControllerState.STATE_IDLE && needexit) {

				if(phoneParameter.getLastreading().equals("0")){
					pausesCSwiper(true);
				}
				initFskCSwiper();
			}
			logger.error("停止线程中....");
			pausesCSwiper(false);
			resetCSwiper();
			instop = false;
		}

		//忙时等待
		while(instop)
		{
		}
		resetCSwiper();
		logger.error("停止完成.....");
	}

	/**
	 * resetCSwiper()
	 * 	在需要进行CSwiper恢复到初始状态前,使用它来执行CSwiper复位函数
	 */
	public void resetCSwiper() {
		logger.debug("resetCSwiper()");
		state = CSwiperControllerState.STATE_IDLE;
	}


	/**
	 * startDetector()
	 * 	等待刷卡或插入IC卡时调用,用于启动CSwiper用于读取卡数据
	 */
	private boolean startDetector(int ctrlmode, byte[] random, byte[] appenddata, int timer) {
		logger.debug("启动刷卡");
		if(command.GetUsedState()){
			onusedError();
			return false;
		}
		if(state != CSwiperControllerState.STATE_IDLE)
		{
			return false;
		}
		state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE; // set working flag
		sendBroadcast(2);
		userstop = false;
		CardBean cardbean = onWaitingCard(ctrlmode, random, appenddata, timer);
		if(cardbean!=null)
		{
			intent = new Intent("com.elvotro.cswiper4.STOP_RECORDING");
			intent.putExtra("formatID", cardbean.formatID);
			intent.putExtra("ksn", cardbean.ksn);
			intent.putExtra("encTracks", cardbean.encTracks);
			intent.putExtra("track1Length", cardbean.track1Length);
			intent.putExtra("track2Length", cardbean.track2Length);
			intent.putExtra("track3Length", cardbean.track3Length);
			intent.putExtra("randomNumber", cardbean.randomNumber);
			intent.putExtra("maskedPAN", cardbean.maskedPAN);
			intent.putExtra("expiryDate", cardbean.expiryDate);
			intent.putExtra("cardType", -1);
			intent.putExtra("cardHolderName", cardbean.cardHolderName);
			if(cardbean.Card_MAC!=null)
			{
				logger.debug("MAC:"+Util.BinToHex(cardbean.Card_MAC,0,cardbean.Card_MAC.length));
				intent.putExtra("mac", Util.BinToHex(cardbean.Card_MAC,0,cardbean.Card_MAC.length));
			}else {
				intent.putExtra("mac", "");
			}
			sendBroadcast(10);
			return true;
		}
		return false;
	}

}
