/*
 * Runs a polling loop that pulls raw audio bytes from a SourceQueue, feeds them to a decode
 * instance and writes each decoded frame into the FskDecodeResult passed in. beginDecode blocks
 * its caller until stopDecode clears the volatile flag, typically from another thread. The decode
 * instance is static, so constructing another decoder replaces it for all instances.
 */
package com.elvotro.android.data;

import com.elvotro.android.db.PhoneParameter;
import com.elvotro.android.ftf.decode;
import com.elvotro.android.lib.Logger;

public class F2FDecodeWithJava implements FskDecodeImpl {

	static Logger logger = Logger.getInstance(F2FDecodeWithJava.class);
	private FskCodeParams fskCodeParams = null;// 保存fsk编解码中算法的相关参数
	private SourceQueue sourceQueue = null; // 原始数据队列
	FskDecodeResult fskDecodeResult = null; // 解码结果，函数出参
	private volatile boolean isDecodeContinue = true; // 是否继续解码
	private Boolean Checkflag;
	private static decode dec;
	private PhoneParameter ppm;

	public F2FDecodeWithJava(FskCodeParams fskCodeParams, SourceQueue sourceQueue, FskDecodeResult fskDecodeResult, Boolean value,
			PhoneParameter ppm) {
		this.fskCodeParams = fskCodeParams;
		this.sourceQueue = sourceQueue;
		this.fskDecodeResult = fskDecodeResult;
		this.fskDecodeResult.setCheckHeadLeaderCode(false);
		this.Checkflag = value;
		this.ppm = ppm;
		dec = new decode(ppm);
		dec.setSamplePara(this.fskCodeParams);
	}

	@Override
	public void beginDecode() {
		// decodeFlag stays 0 until a frame arrives, becomes 1 for a good frame and 2 after a
		// checksum error.
		fskDecodeResult.decodeFlag = 0;
		byte[] postData = null;
		int postLength = 0;
		while (isDecodeContinue) {
			try {
				if (sourceQueue.size() > 0) {
					// The first element taken fixes the buffer size; later reads fill that same
					// buffer and return how many bytes they got.
					if (postData == null) {
						postData = sourceQueue.get();
						if (postData == null)
							postLength = -1;
						else
							postLength = postData.length;
						// 提出队列头，并删除队列中的此元素。
					} else {
						postLength = sourceQueue.read(postData); // 会读取postData长度的数据
					}
				} else {
					// Empty queue: poll again after 10 ms.
					Thread.sleep(10);
					continue;
				}
				dec.inputsample(postData, postLength);
				dec.getsamples(Checkflag);
				decode.DecodeList decodelist = dec.GetFskData();
				if (decodelist != null) {
					if (decodelist.DecodeList_flag == decode.FLAG_FRAME) {
						byte[] tmp = decodelist.DecodeList_result;
						// Drops the first and last byte of the frame, e.g. a 6-byte frame yields
						// its 4 middle bytes.
						byte[] readbyte = new byte[tmp.length - 2];
						System.arraycopy(tmp, 1, readbyte, 0, readbyte.length);

						fskDecodeResult.addResultWithNoHeader(readbyte, 0, readbyte.length);
						fskDecodeResult.decodeFlag = 1;
					} else if (decodelist.DecodeList_flag == decode.FLAG_CHECKSUM_ERROR) {
						fskDecodeResult.decodeFlag = 2;
						// A checksum error is reported as two zero bytes.
						byte[] temp = new byte[2];
						fskDecodeResult.addResultWithNoHeader(temp, 0, temp.length);
					}
				}
			} catch (Exception e) {

			}

		}

	}

	@Override
	public void stopDecode() {
		isDecodeContinue = false;
	}

	@Override
	public boolean getDecodeState() {

		return false;
	}

	@Override
	public FskDecodeResult getFskDecodeResult() {

		return null;
	}

	@Override
	public void updateCodeParamt(FskCodeParams para) {
		fskCodeParams = para;
		// Passes the new parameters straight to the shared decode instance.
		dec.setSamplePara(para);
	}

}
