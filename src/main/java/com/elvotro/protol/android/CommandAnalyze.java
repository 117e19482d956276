/*
 * Decodes response frames from a card-reading terminal into fields of a CommandReturn object.
 * Parse_Preliminary builds a fresh CommandReturn from a raw frame, reading version, command,
 * result, payload and check value at fixed offsets, and, when a check key is set, compares the
 * frame's last four bytes with DESede.Checkmac over its middle. The other Parse_ methods then fill
 * particular fields, either from the stored Return_RecvData or from a byte array passed in, mostly
 * by walking length-prefixed fields in a set order with one position cursor. The only per-instance
 * state is the check key and a logger, and setcheck_key can replace the key between frames.
 */
package com.elvotro.protol.android;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.TypeConversion;

import java.util.Arrays;

public class CommandAnalyze {

	/**
	 * Result byte values callers can compare against Return_Result; 0xff and 0xf7 are cast to
	 * byte, so they read as -1 and -9 when widened to int.
	 */
	public static byte RESULT_TIMEOUT = 1;
	public static byte RESULT_CRCERR = (byte) 0xff;
	public static byte RESULT_EXIT = (byte) 10;
	public static byte RESULT_DATALENERR = (byte) 0xf7;
	/**
	 * A null key turns off two things: the MAC comparison in Parse_VerifyResult, and the reading
	 * of the check value in Parse_ReturnCheck.
	 */
	private byte[] check_key;
	private Logger logger = Logger.getInstance(CommandAnalyze.class);

	public CommandAnalyze(byte[] key) {
		check_key = key;
	}

	/**
	 * Takes effect from the next Parse_Preliminary call; passing null turns checking off.
	 */
	public void setcheck_key(byte[] key) {
		check_key = key;
	}

	/**
	 * Reads two fields in a row, vendor then terminal ID, each preceded by one length byte. For
	 * {02,AA,BB,01,CC} the vendor is AABB and the ID is CC. A zero length uses up only its length
	 * byte and leaves the old field value in place. A null array clears both fields.
	 */
	public CommandReturn Parse_VT(byte[] data, CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			int startpoint = 0;
			int length = Util.UnB(data[startpoint]);
			startpoint++;
			if (length != 0) {
				comret.Return_Vendor = new byte[length];
				System.arraycopy(data, startpoint, comret.Return_Vendor, 0,
						length);
				logger.debug("return vendor="
						+ Util.BinToHex(comret.Return_Vendor, 0,
								comret.Return_Vendor.length));
				startpoint += length;
			}
			// This length byte sits right after the vendor bytes, so with a zero vendor length it
			// is read from offset 1.
			length = Util.UnB(data[startpoint]);
			startpoint++;
			if (length != 0) {
				comret.Return_TerID = new byte[length];
				System.arraycopy(data, startpoint, comret.Return_TerID, 0,
						length);
				logger.debug("ter id="
						+ Util.BinToHex(comret.Return_TerID, 0,
								comret.Return_TerID.length));			
			}
		} else {
			comret.Return_Vendor = null;
			comret.Return_TerID = null;
		}
		return comret;
	}

	/**
	 * Stores the payload array itself, not a copy; with no payload the previous Return_Userinput
	 * stays.
	 */
	private CommandReturn Parse_UserInput(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_Userinput = comret.Return_RecvData;
			logger.debug("用户输入" + Util.BinToHex(comret.Return_Userinput, 0, comret.Return_Userinput.length));
		}

		return comret;
	}

	// 透传指令解析
	public CommandReturn Parse_ThroughOrders(byte[] data, CommandReturn ret) {
		// The first byte becomes Return_Order and the rest is copied into Return_ThroughDate; for
		// {0x31,0x01,0x02} the order is 0x31 with two bytes after it. There is no null or empty
		// check here, so an empty array fails at data[0].
		logger.debug("data" + Util.BinToHex(data, 0, data.length));
		ret.Return_Order = data[0];
		ret.Return_ThroughDate = new byte[data.length-1];
		System.arraycopy(data, 1, ret.Return_ThroughDate, 0, data.length-1);
		return ret;

	}

	/**
	 * Keeps a reference to the caller's array; a null array leaves any earlier PIN in place.
	 */
	public CommandReturn Parse_PIN(byte[] data, CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			comret.Return_PSAMPIN = data;
			logger.debug("返回的PIN长度:" + comret.Return_PSAMPIN.length);
		}
		return comret;
	}

	/**
	 * Shares the payload array with Return_RecvData, so a change to one shows in the other.
	 */
	public CommandReturn Parse_GetMAC(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_PSAMMAC = comret.Return_RecvData;
			logger.debug("返回的MAC:"
					+ Util.BinToHex(comret.Return_PSAMMAC, 0,
							comret.Return_PSAMMAC.length));
		}
		return comret;
	}

	/**
	 * 解析刷卡返回数据：前4字节为控制标志，第5字节为卡类型，其后各字段按控制标志依次排列
	 */
	public CommandReturn parse_EmvSwiper(int mode, byte[] data,
			CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			// dataposition is the only cursor. Each branch below reads at it and moves it past
			// what it used, so the order of the branches must follow the order of fields in the
			// frame.
			int dataposition = 0;
			int totallength = data.length;
			dataposition += 5;
			byte[] flag = new byte[4];
			System.arraycopy(data, 0, flag, 0, flag.length);
			logger.debug("控制标志:" + Util.BinToHex(flag, 0, 4));
			comret.CardType = data[4];
			logger.debug("卡类型:" + comret.CardType);
			// Modes 2 and 3 put a length-prefixed card number first. Here, and in the later
			// checks, a declared length that runs past the end returns at once, and every field
			// after it stays as it was.
			if ((mode == 0x02) || (mode == 0x03)) {
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_CardNo = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_CardNo,
								0, length);
						dataposition += length;
						logger.debug("输入卡号长度：" + length);
					}
				}
			}
			// A set bit 0x08 in flag[1] means a card-number block follows, starting with a length
			// byte.
			if (((flag[1]) & (byte) 0x08) == (byte) 0x08) {
				int length = Util.UnB(data[dataposition++]);
				// With bit 0x40 of flag[2] also set, the first length byte only has to be nonzero.
				// Two more length-prefixed fields follow, going to Return_DecCardNo and then
				// Return_ENCCardNo. This branch checks no bounds, so an overlong length makes
				// System.arraycopy throw.
				if ((byte) (flag[2] & 0x40) == 0x40) {
					// 卡号明文和密文
					logger.debug("示例甲卡号密文和明文");
					if (length != 0) {
						length = Util.UnB(data[dataposition++]);
						if (length != 0) {
							// 解密后的卡号
							comret.Return_DecCardNo = new byte[length];
							System.arraycopy(data, dataposition,
									comret.Return_DecCardNo, 0, length);
							dataposition += length;
							logger.debug("示例甲卡号密文："
									+ Util.BinToHex(comret.Return_DecCardNo, 0,
											length));
						}
						length = Util.UnB(data[dataposition++]);
						if (length != 0) {
							// 加密后的卡号
							comret.Return_ENCCardNo = new byte[length];
							System.arraycopy(data, dataposition,
									comret.Return_ENCCardNo, 0, length);
							dataposition += length;
							logger.debug("示例甲卡号明文长度：" + length);
						}
					}
				} else {
					if ((dataposition + length) > totallength)
						return comret;
					else {
						if (length != 0) {
							// 加密后的卡号
							comret.Return_ENCCardNo = new byte[length];
							System.arraycopy(data, dataposition,
									comret.Return_ENCCardNo, 0, length);
							dataposition += length;
							logger.debug("卡号密文："
									+ Util.BinToHex(comret.Return_ENCCardNo, 0,
											length));
						}
					}
				}
			}
			// Here one length byte covers the track bytes plus an 8-byte PAN (when bit 0x20 of
			// flag[0] is clear) and a 4-byte expiry (when bit 0x04 of flag[2] is set). Those are
			// subtracted to leave the track part. Example: 48 with both present gives 48-8-4=36
			// track bytes, then 8 PAN bytes, then 4 expiry bytes.
			if ((flag[0] & (byte) 0x10) == (byte) 0x10) {
				// 磁道信息连续上送
				int length = Util.UnB(data[dataposition]);
				if (((flag[0] & 0x20) != 0x20)) {
					length -= 8;
				}
				if ((byte) (flag[2] & 0x04) == 0x04)
					length -= 4;
				dataposition++;
				// Only the track part is checked against the end; the PAN and expiry copies after
				// it depend on the sender's length being right.
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						byte[] tempcard = new byte[length];
						System.arraycopy(data, dataposition, tempcard, 0, length);
						dataposition += length;
						// The track bytes are split at 0xFF separators into Return_Track2 and
						// Return_Track3, not kept whole.
						Parse_TrackNoPan(tempcard, comret);
					}
					if (((flag[0] & (byte) 0x20) != (byte) 0x20)) {
						comret.Return_PAN = new byte[8];
						System.arraycopy(data, dataposition, comret.Return_PAN, 0, 8);
						logger.debug("PAN长度:" + comret.Return_PAN.length);
						dataposition += 8;
					}
					if ((byte) (flag[2] & 0x04) == 0x04) {
						comret.cardexpiryDate = new byte[4];
						System.arraycopy(data, dataposition, comret.cardexpiryDate, 0,
								4);
						logger.debug("卡有效期:"
								+ Util.BinToHex(comret.cardexpiryDate, 0,
										comret.cardexpiryDate.length));
						dataposition += 4;
					}
				}
			} else {
				// 二磁道，三磁道分开上送
				int length = Util.UnB(data[dataposition]);
				// Works like the path above, with two exceptions. When bit 0x10 of flag[2] is set,
				// the PAN is not counted in the length byte, so nothing is subtracted for it. When
				// bit 0x40 of flag[2] is set, the same holds for the expiry. In both cases those
				// fields are still read after the track bytes.
				if (((flag[0] & (byte) 0x20) != (byte) 0x20)) {
					if(((flag[2] & (byte) 0x10) ==((byte) 0x10))){
						logger.debug("PAN定长8字节,单独作为独立字段");
					}else{
						length -= 8;
					}
				}
				if ((byte) (flag[2] & 0x04) == 0x04) {//上送有效期
					if ((byte) (flag[2] & 0x40) == 0x40) {
						logger.debug("示例甲有效期");					
					}else{
						length -= 4;
					}				
				}
				dataposition++;
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {					
						// In this path the track bytes are stored unsplit in Return_PSAMTrack.
						comret.Return_PSAMTrack = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_PSAMTrack,
								0, length);
						dataposition += length;
						logger.debug("磁道密文："
								+ Util.BinToHex(comret.Return_PSAMTrack, 0, length));
					}
					if (((flag[0] & 0x20) != 0x20)) {
						comret.Return_PAN = new byte[8];
						System.arraycopy(data, dataposition, comret.Return_PAN, 0, 8);
						logger.debug("PAN长度:" + comret.Return_PAN.length);
						dataposition += 8;
					}
					if ((byte) (flag[2] & 0x04) == 0x04) {
						comret.cardexpiryDate = new byte[4];
						System.arraycopy(data, dataposition, comret.cardexpiryDate, 0,
								4);
						logger.debug("卡有效期:"
								+ Util.BinToHex(comret.cardexpiryDate, 0,
										comret.cardexpiryDate.length));
						dataposition += 4;
					}
				}
			}
			// The random-number length is assigned from a signed byte with no Util.UnB call, so a
			// length byte of 0x80 or above becomes negative and the array allocation throws.
			if ((byte) (flag[3] & 0x04) == 0x04) {
				logger.debug("示例乙版本单独上送随机数"
						+ (int) data[dataposition]);
				int randomlen = data[dataposition];
				comret.Return_PSAMRandom = new byte[randomlen];
				dataposition++;
				System.arraycopy(data, dataposition, comret.Return_PSAMRandom, 0,
						randomlen);
				logger.debug("示例乙版本随机数:"
						+ Util.BinToHex(comret.Return_PSAMRandom, 0,
								comret.Return_PSAMRandom.length));
				dataposition += randomlen;
			}
			// Reads a four-byte group: its first byte is skipped and the next three are kept. At
			// position p, bytes p+1 to p+3 go to trackLengths and the cursor moves 4.
			if ((byte) (flag[0] & 0x80) == (byte) 0x80) {
				logger.debug("上送磁道密文长度:" + (int) data[dataposition + 1] + " "
						+ (int) data[dataposition + 2] + " "
						+ (int) data[dataposition + 3]);
				comret.trackLengths = new byte[3];
				System.arraycopy(data, dataposition + 1, comret.trackLengths, 0,
						3);
				dataposition += 4;
			}
			// Same four-byte layout as above, stored in orignalTrackLenghts.
			if ((byte) (flag[0] & 0x08) == (byte) 0x08) {
				logger.debug("上送磁道原始文长度:" + (int) data[dataposition + 1] + " "
						+ (int) data[dataposition + 2] + " "
						+ (int) data[dataposition + 3]);
				comret.orignalTrackLenghts = new byte[3];
				System.arraycopy(data, dataposition + 1,
						comret.orignalTrackLenghts, 0, 3);
				dataposition += 4;
			}
			// Any nonzero mode adds a length-prefixed PIN block.
			if (mode != 0x00) {//有密码
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_PSAMPIN = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_PSAMPIN, 0,
								length);
						dataposition += length;
						logger.debug("密码长度：" + length);
					}
				}
			}
			// Card type 1 adds an IC block in this order: a two-byte big-endian total length (only
			// logged), a serial number with a one-byte length, a 3-byte CVM, and a two-byte length
			// followed by that much data. Bytes 0x01,0x2C give 1*256+44=300.
			if (comret.CardType == 1) {
				int icdatalen = (Util.UnB(data[dataposition]) * 256 + Util
						.UnB(data[dataposition + 1]));
				logger.debug("IC卡数据域长度" + icdatalen);
				dataposition += 2;

				int CardSeriallen;
				CardSeriallen = Util.UnB(data[dataposition++]);
				comret.CardSerial = new byte[CardSeriallen];
				System.arraycopy(data, dataposition, comret.CardSerial, 0,
						CardSeriallen);
				logger.debug("IC卡序列号:"
						+ Util.BinToHex(comret.CardSerial, 0,
								comret.CardSerial.length));
				System.arraycopy(data, dataposition, comret.CardSerial, 0,
						CardSeriallen);
				dataposition += CardSeriallen;
				comret.CVM = new byte[3];
				System.arraycopy(data, dataposition, comret.CVM, 0, 3);
				logger.debug("CVM:" + Util.BinToHex(comret.CVM, 0, 3));
				dataposition += 3;
				int IC55datalen = (Util.UnB(data[dataposition]) * 256 + Util
						.UnB(data[dataposition + 1]));
				logger.debug("55域数据长度:" + IC55datalen);
				dataposition += 2;

				comret.emvDataInfo = new byte[IC55datalen];
				System.arraycopy(data, dataposition, comret.emvDataInfo, 0,
						IC55datalen);
				logger.debug("55域数据:"
						+ Util.BinToHex(comret.emvDataInfo, 0,
								comret.emvDataInfo.length));
				dataposition += IC55datalen;

			}
			// Bit 0x10 of flag[1] gates a length-prefixed PSAM number.
			if (((flag[1]) & (byte) 0x10) == (byte) 0x10) {
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_PSAMNo = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_PSAMNo, 0,
								length);
						dataposition += length;
						logger.debug("PSAM卡号："
								+ Util.BinToHex(comret.Return_PSAMNo, 0, length));
					}
				}
			}
			// Bit 0x20 of flag[1] gates a length-prefixed terminal serial number.
			if (((flag[1]) & (byte) 0x20) == (byte) 0x20) {
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_TerSerialNo = new byte[length];
						System.arraycopy(data, dataposition,
								comret.Return_TerSerialNo, 0, length);
						dataposition += length;
						logger.debug("终端序列号："
								+ Util.BinToHex(comret.Return_TerSerialNo, 0,
										length));
					}
				}
			}
			// If the MAC length does not end exactly at totallength, the empty statement skips
			// storing it and Return_PSAMMAC keeps whatever it held.
			if (((flag[0]) & (byte) 0x02) == (byte) 0x02) {
				int length = Util.UnB(data[dataposition++]);
				// MAC 必须正好位于数据末尾
				if (((dataposition + length) != totallength))
					;
				else {
					if (length != 0) {
						comret.Return_PSAMMAC = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_PSAMMAC,
								0, length);
						dataposition += length;
						logger.debug("MAC："
								+ Util.BinToHex(comret.Return_PSAMMAC, 0,
										length));
					}
				}
			}
		}
		return comret;
	}

	/**
	 * 扩展控制位解析
	 * Bit3: 卡号密文 Bit5: 连续上送磁道密文
	 */
	public CommandReturn parse_ExtCtrlOper(int mode, byte[] data,
			CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			int totallength = data.length;
			int dataposition = 0;
			// One control byte comes first. The fields then follow in a fixed order: card number
			// (modes 2 and 3), encrypted card number (bit 0x08), one track field, PIN (nonzero
			// mode), then PSAM number, terminal serial and MAC.
			byte ctrlbit = data[dataposition];
			dataposition++;
			if ((mode == 0x02) || (mode == 0x03)) {
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_CardNo = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_CardNo,
								0, length);
						dataposition += length;
						logger.debug("输入卡号长度：" + length);
					}
				}
			}
			if (((ctrlbit) & (byte) 0x08) == (byte) 0x08) {
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_ENCCardNo = new byte[length];
						System.arraycopy(data, dataposition,
								comret.Return_ENCCardNo, 0, length);
						dataposition += length;
						logger.debug("卡号密文："
								+ Util.BinToHex(comret.Return_ENCCardNo, 0,
										length));
					}
				}
			}
			int length;
			// With bit 0x20 set, the track bytes are split by Parse_TrackNoPan. Otherwise they are
			// kept whole in Return_PSAMTrack. No PAN or expiry is taken out in either case.
			if (((ctrlbit) & (byte) 0x20) == (byte) 0x20) {
				length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						byte[] tempcard = new byte[length];
						System.arraycopy(data, dataposition, tempcard, 0, length);
						dataposition += length;
						Parse_TrackNoPan(tempcard, comret);
					}
				}
			} else {
				length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_PSAMTrack = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_PSAMTrack,
								0, length);
						dataposition += length;
						logger.debug("磁道密文："
								+ Util.BinToHex(comret.Return_PSAMTrack, 0, length));
					}

				}
			}
			if (mode != 0x00) {
				length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_PSAMPIN = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_PSAMPIN, 0,
								length);
						dataposition += length;
						logger.debug("密码长度：" + length);
					}
				}
			}
			// The PSAM number, serial and MAC have no flag bits, so a length byte is always read
			// for each of them.
			length = Util.UnB(data[dataposition++]);
			if ((dataposition + length) > totallength)
				return comret;
			else {
				if (length != 0) {
					comret.Return_PSAMNo = new byte[length];
					System.arraycopy(data, dataposition, comret.Return_PSAMNo, 0,
							length);
					dataposition += length;
					logger.debug("PSAM卡号："
							+ Util.BinToHex(comret.Return_PSAMNo, 0, length));
				}
			}

			length = Util.UnB(data[dataposition++]);
			if ((dataposition + length) > totallength)
				return comret;
			else {
				if (length != 0) {
					comret.Return_TerSerialNo = new byte[length];
					System.arraycopy(data, dataposition,
							comret.Return_TerSerialNo, 0, length);
					dataposition += length;
					logger.debug("终端序列号："
							+ Util.BinToHex(comret.Return_TerSerialNo, 0,
									length));
				}
			}

			length = Util.UnB(data[dataposition++]);
			// The MAC is taken only when it ends exactly at the end of the data. If it does not,
			// nothing is stored.
			if (((dataposition + length) == totallength)) {
				if (length != 0) {
					comret.Return_PSAMMAC = new byte[length];
					System.arraycopy(data, dataposition, comret.Return_PSAMMAC,
							0, length);
					dataposition += length;
					logger.debug("MAC："
							+ Util.BinToHex(comret.Return_PSAMMAC, 0, length));
				}
			}

		}
		return comret;
	}

	/**
	 * Splits the data into at most two tracks. The first run of non-0xFF bytes is TrackA; then any
	 * run of 0xFF is skipped, and the next non-0xFF run is TrackB. Anything after that is ignored.
	 * For 19 bytes, FF, 40 bytes, Track2 gets 19 bytes and Track3 gets 40.
	 */
	private void Parse_TrackNoPan(byte[] data, CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			int startpoint = 0;
			int datalength = data.length;
			byte[] TrackA = null;
			byte[] TrackB = null;
			int i = startpoint;
			while (i < datalength && data[i] != (byte) 0xff) {
				i++;
			}
			int length = i - startpoint;
			TrackA = new byte[length];
			System.arraycopy(data, startpoint, TrackA, 0, length);
			while (i < datalength && data[i] == (byte) 0xff) {
				i++;
			}
			startpoint = i;
			while (i < datalength && data[i] != (byte) 0xff) {
				i++;
			}
			length = i - startpoint;
			if (length != 0) {
				TrackB = new byte[length];
				System.arraycopy(data, startpoint, TrackB, 0, length);
			}

			// TrackA is always created here, even with length zero. So data that starts with 0xFF
			// stores an empty Return_Track2.
			if (TrackA != null) {
				// A first track of 21 bytes or more is taken as track 3. A second run found after
				// it then overwrites Return_Track3.
				if (TrackA.length >= 21) {
					comret.Return_Track3 = TrackA;
					logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
				} else {
					comret.Return_Track2 = TrackA;
					logger.debug("二磁道数据长度：" + comret.Return_Track2.length);
				}
			}
			if (TrackB != null) {
				comret.Return_Track3 = TrackB;
				logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
			}
		}
	}

	/**
	 * The last 8 bytes become the PAN and everything before them is the track field: 40 bytes give
	 * 32 plus 8. Data shorter than 8 bytes makes a negative array size and throws.
	 */
	public CommandReturn Parse_DES(byte[] data, CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			comret.Return_PSAMTrack = new byte[data.length - 8];
			System.arraycopy(data, 0, comret.Return_PSAMTrack, 0, data.length
					- 8);
			logger.debug("磁道密文="
					+ Util.BinToHex(comret.Return_PSAMTrack, 0,
							comret.Return_PSAMTrack.length));
			comret.Return_PAN = new byte[8];
			System.arraycopy(data, data.length - 8, comret.Return_PAN, 0, 8);			
			logger.debug("PAN长度=" + comret.Return_PAN.length);
		}
		return comret;
	}

	/**
	 * Shares the payload array as Return_DataEnc; a null payload leaves the field untouched.
	 */
	public CommandReturn Parse_GetDataEnc(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_DataEnc = comret.Return_RecvData;
			logger.debug("返回的DataEnc:"
					+ Util.BinToHex(comret.Return_DataEnc, 0,
							comret.Return_DataEnc.length));
		}
		return comret;
	}

	private CommandReturn Parse_ConOper(int mode, byte[] data,
			CommandReturn destcomret) {
		// Uses a positional layout: an optional card number, a length-prefixed track field, then a
		// PIN whose length is found by working back from a fixed 26-byte tail.
		CommandReturn comret = destcomret;
		if (data != null) {
			int totallength = data.length;
			int dataposition = 0;
			if ((mode == 0x02) || (mode == 0x03)) {
				int length = Util.UnB(data[dataposition++]);
				if ((dataposition + length) > totallength)
					return comret;
				else {
					if (length != 0) {
						comret.Return_CardNo = new byte[length];
						System.arraycopy(data, dataposition, comret.Return_CardNo,
								0, length);
						dataposition += length;
						logger.debug("输入卡号长度：" + length);
					}
				}
			}

			int length = Util.UnB(data[dataposition++]);
			// When the track length runs past the end, the empty statement skips the whole rest of
			// the frame and no later field is set.
			if ((dataposition + length) > totallength)
				;
			else {
				if (length != 0) {

					comret.Return_PSAMTrack = new byte[length];

					System.arraycopy(data, dataposition, comret.Return_PSAMTrack,
							0, length);
					dataposition += length;
					logger.debug("磁道密文："
							+ Util.BinToHex(comret.Return_PSAMTrack, 0, length));
				}
				if (mode != 0x00) {
					// 末尾依次为 PSAM卡号(8)、终端序列号(10)、MAC(8)
					length = totallength - dataposition - 8 - 10 - 8;
					if ((dataposition + length) > totallength)
						return comret;
					else {
						if (length > 0) {
							comret.Return_PSAMPIN = new byte[length];
							System.arraycopy(data, dataposition,
									comret.Return_PSAMPIN, 0, length);
							dataposition += length;
							logger.debug("密码长度：" + length);
						}
					}

				}
				// The tail fields are nested. Each one is read only if the field before it fit, so
				// a short frame stops at the first fixed-size field that would run past the end.
				length = 8;
				if ((dataposition + length) > totallength)
					;
				else {
					comret.Return_PSAMNo = new byte[length];
					System.arraycopy(data, dataposition, comret.Return_PSAMNo, 0,
							length);
					dataposition += length;
					logger.debug("PSAM卡号："
							+ Util.BinToHex(comret.Return_PSAMNo, 0, length));
					length = 10;
					if ((dataposition + length) > totallength)
						;
					else {

						comret.Return_TerSerialNo = new byte[length];

						System.arraycopy(data, dataposition,
								comret.Return_TerSerialNo, 0, length);
						dataposition += length;
						logger.debug("终端序列号："
								+ Util.BinToHex(comret.Return_TerSerialNo, 0,
										length));
						length = 8;
						if ((dataposition + length) > totallength)
							;
						else {
							comret.Return_PSAMMAC = new byte[length];
							System.arraycopy(data, dataposition,
									comret.Return_PSAMMAC, 0, length);
							dataposition += length;
							logger.debug("MAC："
									+ Util.BinToHex(comret.Return_PSAMMAC, 0,
											length));
						}

					}

				}

			}
		}
		return comret;
	}

	/**
	 * Stores the payload array as Return_Cash without copying.
	 */
	private CommandReturn Parse_Cash(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			comret.Return_Cash = comret.Return_RecvData;
			logger.debug("用户输入金额"
					+ Util.BinToHex(comret.Return_Cash, 0,
							comret.Return_Cash.length));
		}
		return comret;
	}

	public CommandReturn Parse_Track(byte[] data, CommandReturn destcomret) {
		CommandReturn comret = destcomret;
		if (data != null) {
			// The PAN is the last 8 bytes. The scan below stops at data.length-8, so the PAN is
			// never counted as track data.
			comret.Return_PAN = new byte[8];
			System.arraycopy(data, data.length - 8, comret.Return_PAN, 0, 8);
			logger.debug("PAN长度：" + comret.Return_PAN.length);
			byte[] TrackA = null;
			byte[] TrackB = null;
			int startpoint = 0;
			// After this the split is the same as in Parse_TrackNoPan: the first non-0xFF run, a
			// skipped 0xFF run, the second run, and the 21-byte rule for which track the first run
			// goes to.
			int datalength = data.length - 8;
			int i = startpoint;
			while (i < datalength && data[i] != (byte) 0xff) {
				i++;
			}
			int length = i - startpoint;
			TrackA = new byte[length];
			System.arraycopy(data, startpoint, TrackA, 0, length);
			while (i < datalength && data[i] == (byte) 0xff) {
				i++;
			}
			startpoint = i;
			while (i < datalength && data[i] != (byte) 0xff) {
				i++;
			}
			length = i - startpoint;
			if (length != 0) {
				TrackB = new byte[length];
				System.arraycopy(data, startpoint, TrackB, 0, length);
			}

			if (TrackA != null) {
				if (TrackA.length >= 21) {
					comret.Return_Track3 = TrackA;
					logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
				} else {
					comret.Return_Track2 = TrackA;
					logger.debug("二磁道数据长度：" + comret.Return_Track2.length);
				}
			}
			if (TrackB != null) {
				comret.Return_Track3 = TrackB;
				logger.debug("三磁道数据长度：" + comret.Return_Track3.length);
			}

		}
		return comret;
	}

	public CommandReturn Parse_Cardno(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			// The card number is the whole payload array, shared and not copied.
			comret.Return_CardNo = comret.Return_RecvData;
			logger.debug("card no="
					+ Util.BinToHex(comret.Return_CardNo, 0,
							comret.Return_CardNo.length));
		}
		return comret;
	}

	public CommandReturn Parse_Random(CommandReturn comret, byte[] data) {
		// Null data returns null, not the object passed in, so callers must check the returned
		// value rather than use their own reference.
		if (data == null) {
			comret = null;
		} else {
			comret.Return_PSAMRandom = new byte[data.length];
			System.arraycopy(data, 0, comret.Return_PSAMRandom, 0, data.length);
			logger.debug("返回随机数："
					+ Util.BinToHex(comret.Return_PSAMRandom, 0,
							comret.Return_PSAMRandom.length));
		}
		return comret;
	}

	public CommandReturn Parse_PSAMExtNo(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			// The payload is laid out as 8 PSAM bytes, 10 serial bytes, and then an optional
			// version with a one-byte length. Under 8 bytes clears all three fields; 8 to 17 sets
			// only the PSAM number; exactly 18 clears the version.
			if (comret.Return_RecvData.length < 8) {
				comret.Return_PSAMNo = null;
				comret.Return_TerSerialNo = null;
				comret.Return_TerVersion = null;
			} else {
				comret.Return_PSAMNo = new byte[8];
				System.arraycopy(comret.Return_RecvData, 0, comret.Return_PSAMNo,
						0, 8);
				logger.debug("PSAM卡号=" + Util.BinToHex(comret.Return_PSAMNo, 0, 8));
				if (comret.Return_RecvData.length < 18) {
					comret.Return_TerSerialNo = null;
					comret.Return_TerVersion = null;
				} else {
					comret.Return_TerSerialNo = new byte[10];
					System.arraycopy(comret.Return_RecvData, 8,
							comret.Return_TerSerialNo, 0, 10);
					logger.debug("   终端ID="
							+ Util.BinToHex(comret.Return_TerSerialNo, 0, 10));
					// Example: 25 bytes with byte 18 equal to 6 gives a version taken from bytes
					// 19 to 24. A zero version length leaves Return_TerVersion as it was, and the
					// version length is not checked against the payload size.
					if(comret.Return_RecvData.length > 18){
						int dataposition = 18;
						int length = Util
								.UnB(comret.Return_RecvData[dataposition++]);
						if (length != 0) {
							comret.Return_TerVersion = new byte[length];
							System.arraycopy(comret.Return_RecvData, dataposition,
									comret.Return_TerVersion, 0, length);
							logger.debug("    版本信息="+Util.BytesToString(comret.Return_TerVersion, 0,comret.Return_TerVersion.length));
						}
					}else{
						comret.Return_TerVersion=null;
					}
				}
			}
		}
		return comret;
	}

	private CommandReturn Parse_PSAMNo(CommandReturn comret) {
		if (comret.Return_RecvData != null) {
			// Same 8-then-10 layout as Parse_PSAMExtNo without the version, except that a null
			// payload clears both fields here.
			if (comret.Return_RecvData.length < 8) {
				comret.Return_PSAMNo = null;
				comret.Return_TerSerialNo = null;
			} else {
				byte[] PsamNo = new byte[8];
				System.arraycopy(comret.Return_RecvData, 0, PsamNo, 0, 8);
				comret.Return_PSAMNo = PsamNo;
				logger.debug("返回卡号："
						+ Util.BinToHex(comret.Return_PSAMNo, 0,
								comret.Return_PSAMNo.length));
				if (comret.Return_RecvData.length < 18) {
					comret.Return_TerSerialNo = null;
				} else {
					byte[] TerSerialNo = new byte[10];
					System.arraycopy(comret.Return_RecvData, 8, TerSerialNo, 0, 10);
					comret.Return_TerSerialNo = TerSerialNo;
					logger.debug("返回终端号："
							+ Util.BinToHex(comret.Return_TerSerialNo, 0,
									comret.Return_TerSerialNo.length));
				}
			}
		} else {
			comret.Return_PSAMNo = null;
			comret.Return_TerSerialNo = null;
		}
		return comret;
	}

	public CommandReturn Parse_Preliminary(byte[] data) {
		CommandReturn comret;
		// A new CommandReturn for every frame, so fields set by an earlier frame never carry over
		// into this one.
		comret = new CommandReturn();
		comret.Return_Version = Parse_ReturnVersion(data);
		comret.Return_Cmd = Parse_ReturnCmd(data);
		comret.Return_Result = Parse_ReturnResult(data);
		comret.Return_RecvData = Parse_ReturnData(data);
		comret.Return_CheckValue = Parse_ReturnCheck(data);		
		// The command bytes as byte2hex text. A command whose text is "0200" keeps its result byte
		// even when the check fails.
		String psam=TypeConversion.byte2hex(comret.Return_Cmd);
		// If verification fails, Return_Result is replaced with 0xFE. The payload and other header
		// fields are still filled in.
		if (!Parse_VerifyResult(data, check_key)) {
			if(!psam.equals("0200")){
				logger.debug("校验不对返回 FE");				
				comret.Return_Result = (byte) 0xFE;
			}			
		}
		return comret;
	}

	private boolean Parse_VerifyResult(byte[] data, byte[] key) {
		if (key == null) {
			// With no key, every frame passes.
			return true;
		} else {
			boolean checkok = false;
			byte[] verify = new byte[4];
			// The expected value is the frame's last four bytes. The MAC input skips the first two
			// and last four bytes: in a 20-byte frame it is bytes 2 to 15 (14 bytes), compared
			// with bytes 16 to 19.
			System.arraycopy(data, data.length - 4, verify, 0, 4);
			byte[] check_data = new byte[data.length - 6];
			System.arraycopy(data, 2, check_data, 0, data.length - 6);
			try {
				checkok = Arrays.equals(verify, DESede.Checkmac(check_data, key));
			} catch (Exception e) {
				// Any exception from Checkmac is printed and the frame counts as failed, because
				// checkok is still false.
				e.printStackTrace();
			}
			return checkok;
		}
	}

	private byte Parse_ReturnVersion(byte[] data) {
		byte retver;
		// The version byte is at offset 2, right after the two header bytes that Parse_ReturnCheck
		// uses.
		retver = data[2];
		return retver;
	}

	private byte[] Parse_ReturnCmd(byte[] data) {
		byte[] retcmd;
		retcmd = new byte[2];
		// The command code is the two bytes at offsets 3 and 4; the result byte follows at offset
		// 5.
		System.arraycopy(data, 3, retcmd, 0, 2);
		return retcmd;
	}

	public byte Parse_ReturnResult(byte[] data) {
		byte retresult;
		retresult = data[5];
		return retresult;
	}

	private byte[] Parse_ReturnCheck(byte[] data) {
		byte[] retcheck = null;

		if (check_key != null) {
			retcheck = new byte[4];
			// The big-endian value in bytes 0 and 1, minus 2, gives where the check value starts.
			// A header of 0x00,0x14 gives 18, so bytes 18 to 21 are copied.
			int startPosition = Util.UnB(data[0]) * 256
					+ Util.UnB(data[1]) - 2;
			System.arraycopy(data, startPosition, retcheck, 0, 4);
		}
		return retcheck;
	}

	private byte[] Parse_ReturnData(byte[] data) {
		byte[] retdata = null;
		// The payload length is big-endian in bytes 6 and 7 and the payload starts at 8. A zero
		// length gives null, so the methods that test Return_RecvData for null leave their fields
		// alone.
		int length = Util.UnB(data[6]) * 256 + Util.UnB(data[7]);
		if (length != 0) {
			retdata = new byte[length];
			System.arraycopy(data, 8, retdata, 0, length);
		}
		return retdata;
	}
	
	/**
	 * 解析脚本结果
	 */
	public CommandReturn Parse_resuiltScriptIC(byte[] receiveData,CommandReturn comret){
		logger.debug("receiveData" + Util.BinToHex(receiveData, 0, receiveData.length));
		int length =  Util.UnB(receiveData[6]) * 256
				*  Util.UnB(receiveData[7]);
		// Byte 8 is the IC result and byte 9 is the script length, read as a signed byte. The
		// script starts at offset 10, and any bytes after it become resuiltDataIC. Example: in a
		// 30-byte frame with byte 9 equal to 5, the script is bytes 10 to 14 and the data is the
		// 15 bytes from 15 to 29.
		comret.resultIC = receiveData[8];
		int scriptLength = receiveData[9];
		if(scriptLength > 0){
			byte[] scriptdata = new byte[scriptLength];
			System.arraycopy(receiveData, 10, scriptdata, 0,scriptLength);	
			comret.resuiltScriptIC = scriptdata;
			logger.debug("resuiltScriptIC:"
					+ Util.BinToHex(comret.resuiltScriptIC, 0,
							comret.resuiltScriptIC.length));
		}			
		if(receiveData.length > scriptLength +10){
			int datalen =  receiveData.length -10 - scriptLength;
			logger.debug("有返回TAG Tag lenght" + datalen);
			byte[] data = new byte[datalen];
			System.arraycopy(receiveData, scriptLength + 10, data, 0,datalen);	
			comret.resuiltDataIC = data;
			logger.debug("resuiltDataIC:"
					+ Util.BinToHex(comret.resuiltDataIC, 0,
							comret.resuiltDataIC.length));				
		}
		return comret;
	}
}
