/*
 * Encodes a SmartConfigData string as sequences of UDP datagrams whose payload lengths, not their
 * zero-filled contents, carry the data. The packets are handed to a UdpConnectionImpl that sends
 * them to a fixed address. startConfig starts the connection and splits the text into chunks of 7.
 * It appends the chunk count and the chunk index to each chunk, and turns every byte into one
 * packet of length 0x78 plus that byte. Each chunk then gets one CRC-8 packet, with four
 * fixed-length packets before it and four after. Pure ASCII text is split by characters; other
 * text is split as UTF-8 bytes, and its negative bytes are raised by 256.
 */
package com.elnolor.ecosphere.smartconfiger;

import com.elnolor.ecosphere.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartConfiger {
	
	// 發送地址
	public static final String SMART_CONFIG_IP = System.getProperty("iot.lan.host", "224.0.0.7");
	public static final int SMART_CONFIG_PORT = 3323;
	private final String LOG_TAG = "dev-SmartConfiger";
	/**
	 * This is set as the destination on every packet built here; it uses the same host and port as
	 * conn.
	 */
	SocketAddress socketAddress;
	private UdpConnectionImpl conn;
	// 每組數據長度
	private final int DI = 7;
	private ArrayList<String> divStrings;
	private ArrayList<byte[]> cnBytes;

	/**
	 * 0x78 (120) is added to every byte to give its packet length; for example 'a' (97) becomes a
	 * 217-byte packet.
	 */
	private int base = 0x78;
	/**
	 * The table and its flag are static, so all instances share one table, which is filled on
	 * first use.
	 */
	private static byte[] crc8Table = new byte[256];
	private static int madeTable = 0;

	public SmartConfiger() {
		socketAddress = new InetSocketAddress(SMART_CONFIG_IP, SMART_CONFIG_PORT);
		conn = new UdpConnectionImpl(SMART_CONFIG_IP, SMART_CONFIG_PORT);
	}

	public SmartConfiger(String ip, int port) {
		socketAddress = new InetSocketAddress(ip, port);
		conn = new UdpConnectionImpl(ip, port);
	}

	private void init_crc8() {
		if (0 == madeTable) {
			for (int i = 0; i < 256; i++) {
				int crc = i;
				// MSB-first CRC-8 with polynomial 0x07: shift left, and XOR in 0x07 whenever the
				// top bit was set; for i = 1, the eighth shift gives 0x107, which is stored as
				// 0x07.
				for (int j = 0; j < 8; ++j) {
					int isNonZero = isNonZero(crc & 0x80) ? 1 : 0;
					crc = (crc << 1) ^ (isNonZero != 0 ? 0x07 : 0x00 & 0xff);
				}
				crc8Table[i] = (byte) (crc & 0xff);
			}
			madeTable = 1;
		}
	}

	private byte crc8(byte crc, byte data) {
		if (0 == madeTable) {
			init_crc8();
		}
		// XOR the running CRC with the byte, then mask with 0xff so negative bytes still index
		// 0..255; each byte costs one table lookup.
		crc = crc8Table[(crc ^ data) & 0xff];
		return crc;
	}

	private boolean isNonZero(int crc) {
		return crc != 0;
	}

	/**
	 * The new array is longer by len, and the extra slots start at zero for the caller to fill.
	 */
	private byte[] extendArray(byte[] arr, int len) {
		int arraySize = arr.length;
		byte[] temp = new byte[arraySize + len];
		for (int i = 0; i < arraySize; i++) {
			temp[i] = arr[i];
		}
		return temp;
	}

	/**
	 * 開始配置
	 */
	public void startConfig(SmartConfigData data) {
		System.out.println(">>>>>>>>>>>>>>>>>>>>>startSmartConfig>>>>>>>>>>>>>>>>>>>>>>>>");
		LogUtil.i(LOG_TAG, "delay=" + data.getDelay());
		// The connection is started before the packets are built; if the UTF-8 encoding below
		// fails, nothing is sent.
		conn.start();
		ArrayList<ArrayList<DatagramPacket>> list_parent;
		String rawStr = data.getString();
		LogUtil.i(LOG_TAG, "rawString=" + data.getString());
		// A match is any char in U+4E00..U+9FA5 or any other non-ASCII char. The char path indexes
		// by String.length(), which equals the byte count only for single-byte text, so such
		// strings are split as UTF-8 bytes instead.
		boolean needNewLogic = isContainChinese(rawStr) || !rawStr.matches("\\p{ASCII}*");
		if (!needNewLogic) {
			ArrayList<String> sendingStr = preLoadData(data.getString(), DI);// 具体分组
			LogUtil.i(LOG_TAG, "########sendingStr size=" + sendingStr.size());
			for (String tmp : sendingStr) {
				LogUtil.i(LOG_TAG, "########divStr=" + tmp);
			}
			// Runs the chain of steps: split into strings, add the count/index suffix, then build
			// the datagrams.
			list_parent = generateSendingData(makeUpDivs(sendingStr));
			conn.sendDivs(list_parent, data.getDelay());
		} else {
			// 处理含有中文的配置逻辑
			byte[] rawByteArray = null;
			try {
				rawByteArray = rawStr.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (rawByteArray != null) {
				// Splits the bytes rather than the characters, so a multi-byte UTF-8 character can
				// straddle two chunks.
				ArrayList<byte[]> cnBytes = preLoadDataCN(rawByteArray, DI);
				// 补充分组信息
				ArrayList<byte[]> list_divs = makeUpDivsCN(cnBytes);
				list_parent = generateSendingDataCN(list_divs);// 生成最终的数据包
				conn.sendDivs(list_parent, data.getDelay());
			}
		}
	}

	/**
	 * 停止配置
	 */
	public void stopConfig() {
		conn.stop();
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<stopSmartConfig<<<<<<<<<<<<<<<<<<<<<<<<");
	}

	private ArrayList<byte[]> generateDivs(String rawStr, String ssid) {
		rawStr.getBytes();
		return null;
	}

	private ArrayList<String> preLoadData(String rawData, int div) {// 数据分组
		divStrings = new ArrayList<String>();
		int rawDataLen = rawData.length();
		System.out.println("rawDataLen=" + rawDataLen);
		// divs is the chunk count rounded up: 16 characters give 3.
		int divs; // 分组数
		if (rawDataLen % div == 0) {
			divs = rawDataLen / div;
			LogUtil.i(LOG_TAG, "####rawDataLen%div==0" + "   divs=" + divs);
		} else {
			divs = rawDataLen / div + 1;
			LogUtil.i(LOG_TAG, "####rawDataLen%div!=0" + "   divs=" + divs);
		}
		int i = 0;
		int tailIndex;
		// The strict < stops the loop before any chunk that ends exactly at the end of the string.
		for (tailIndex = i + div; tailIndex < rawDataLen; i += div, tailIndex += div) {
			System.out.println("i=" + i);
			String splitData = rawData.substring(i, tailIndex);
			divStrings.add(splitData);
			System.out.println("tailIndex=" + tailIndex);
		}
		// For 16 characters the loop adds [0,7) and [7,14), and this adds the remaining [14,16).
		if (rawDataLen % div != 0) {
			System.out.println("tailIndex=" + i);
			String splitData = rawData.substring(i, rawDataLen);
			divStrings.add(splitData);
		}
		// For 14 characters the loop adds only [0,7); this adds the final [7,14), so the count
		// matches divs.
		if (divStrings.size() != divs) {
			String splitData = rawData.substring(i, rawDataLen);
			divStrings.add(splitData);
		}
		System.out.println("generatedivStrings:" + divStrings);
		return divStrings;
	}

	private ArrayList<byte[]> preLoadDataCN(byte[] byteData, int div) {
		cnBytes = new ArrayList<byte[]>();
		int rawDataLen = byteData.length;
		int divs; // 分组数
		if (rawDataLen % div == 0) {
			divs = rawDataLen / div;
			LogUtil.i(LOG_TAG, "####rawDataLen%div==0" + "   divs=" + divs);
		} else {
			divs = rawDataLen / div + 1;
			LogUtil.i(LOG_TAG, "####rawDataLen%div!=0" + "   divs=" + divs);
		}
		int i = 0;
		int tailIndex;
		final int sectionLen = div;
		// Using <= includes the last full chunk, so 16 bytes give chunks of 7, 7 and 2, and 14
		// bytes give two chunks of 7.
		for (tailIndex = i + div; tailIndex <= rawDataLen; i += div, tailIndex += div) {
			System.out.println("i=" + i);
			byte[] section = new byte[sectionLen];
			System.arraycopy(byteData, i, section, 0, sectionLen);
			cnBytes.add(section);
			System.out.println("tailIndex=" + tailIndex);
		}
		if (rawDataLen % div != 0) {
			System.out.println("tailIndex=" + i);
			byte[] section = new byte[rawDataLen - i];
			System.arraycopy(byteData, i, section, 0, rawDataLen - i);
			cnBytes.add(section);
		}
		return cnBytes;
	}

	private Queue<byte[]> makeUpDivs2(ArrayList<String> list) {// 组合：每组需要加上后缀，包括分组总数和当前分组号
		Queue<byte[]> sendingData = new LinkedList<byte[]>();
		int size = list.size();
		for (int j = 0; j < size; j++) {
			String rawData = list.get(j);
			byte[] rawBytes = rawData.getBytes();
			// 数据分组信息2字节，分别为分组组数和当前分组序号
			byte[] divData = extendArray(rawBytes, 2);
			divData[rawData.length()] = (byte) size;
			divData[rawData.length() + 1] = (byte) j;
			System.out.println("divData.index=" + j);
			System.out.println("divData.length=" + divData.length);
			sendingData.offer(divData);
		}
		return sendingData;
	}

	private ArrayList<byte[]> makeUpDivs(ArrayList<String> list) {
		ArrayList<byte[]> sendingData = new ArrayList<byte[]>();
		int size = list.size();
		for (int j = 0; j < size; j++) {
			String rawData = list.get(j);
			byte[] rawBytes = rawData.getBytes();
			// 数据分组信息2字节，分别为分组组数和当前分组序号
			byte[] divData = extendArray(rawBytes, 2);
			// The suffix is the total count, then the zero-based index; with 3 chunks, chunk 1
			// ends in bytes 3, 1. Indexing by character count matches the byte count only because
			// this path gets ASCII text.
			divData[rawData.length()] = (byte) size;
			divData[rawData.length() + 1] = (byte) j;
			System.out.println("divData.index=" + j);
			System.out.println("divData.length=" + divData.length);
			sendingData.add(divData);
		}
		return sendingData;
	}

	private ArrayList<byte[]> makeUpDivsCN(ArrayList<byte[]> list) {
		int size = list.size();
		ArrayList<byte[]> sendingData = new ArrayList<byte[]>();
		for (int j = 0; j < size; j++) {
			byte[] rawByte = list.get(j);
			// 数据分组信息2字节，分别为分组组数和当前分组序号
			byte[] divData = extendArray(rawByte, 2);
			// The suffix is placed right after the chunk's own bytes, so every chunk is its length
			// plus 2.
			divData[list.get(j).length] = (byte) size;
			divData[list.get(j).length + 1] = (byte) j;
			System.out.println("divData.index=" + j);
			System.out.println("divData.length=" + divData.length);
			sendingData.add(divData);
		}
		return sendingData;
	}

	private ArrayList<ArrayList<DatagramPacket>> generateSendingData(ArrayList<byte[]> list) {// 生成最终的数据包
		ArrayList<ArrayList<DatagramPacket>> list_parent = new ArrayList<ArrayList<DatagramPacket>>();
		int size = list.size(); // 分组数
		for (int i = 0; i < size; i++) {
			ArrayList<DatagramPacket> data = new ArrayList<DatagramPacket>();
			byte[] splitData = list.get(i);
			int dataLen = splitData.length;
			// Holds one length per chunk byte plus one for the CRC.
			int[] date_len = new int[1024];
			// The header and trailer use fixed lengths, and the trailer is the header in reverse
			// order.
			int[] date_len_pre = { 376, 377, 379, 382 };
			int[] date_len_post = { 382, 379, 377, 376 };
			System.out.println(">>>>>not NULL terminated):" + bytes2String(splitData));
			int j;
			byte crc_base = 0;
			// The CRC covers the whole chunk, including its count and index suffix.
			for (j = 0; j < dataLen; j++) {
				date_len[j] = base + splitData[j];
				crc_base = crc8(crc_base, splitData[j]);
			}
			int base_temp = base + crc_base;
			System.out.println("crc_base + base=" + base_temp);
			// The CRC byte is signed, so a negative value is masked into 0..255: -16 becomes 240,
			// giving a 360-byte packet.
			if (crc_base < 0) {
				System.out.println("************crc_base=" + crc_base);
				int crc_base_int = crc_base & 0xff;
				System.out.println("************crc_base_int=" + crc_base_int);
				date_len[j] = base + crc_base_int;
			} else {
				date_len[j] = base_temp;
			}
			// This counts the CRC packet among the data packets.
			dataLen++;
			System.out.println(">>>>>crc:" + crc_base);
			System.out.format(">>>>>crc: 0x%x", crc_base);
			System.out.println();

			// Packets are sent per chunk as 4 header packets, then one per byte, then the CRC
			// packet, then 4 trailer packets.
			for (int k = 0; k < date_len_pre.length; k++) { // header magic data
				int len = date_len_pre[k];
				if (len > 0) {
					byte[] readyData = new byte[len];
					DatagramPacket p_data = new DatagramPacket(readyData, readyData.length);
					p_data.setSocketAddress(socketAddress);
					data.add(p_data);
				}
			}
			for (int k = 0; k < dataLen; k++) { // encoded data
				int len = date_len[k];
				LogUtil.i("dev-tmp", "len=" + len);
				if (len > 0) {
					byte[] readyData = new byte[len];
					DatagramPacket p_data = new DatagramPacket(readyData, readyData.length);
					p_data.setSocketAddress(socketAddress);
					data.add(p_data);
				}
			}
			for (int k = 0; k < date_len_post.length; k++) { // end magic data
				int len = date_len_post[k];
				if (len > 0) {
					byte[] readyData = new byte[len];
					DatagramPacket p_data = new DatagramPacket(readyData, readyData.length);
					p_data.setSocketAddress(socketAddress);
					data.add(p_data);
				}
			}
			// Each chunk gets its own packet list, kept in chunk order for sendDivs.
			list_parent.add(data);
		}
		return list_parent;
	}

	private boolean isContainChinese(String str) {

		// Returns true on the first character in U+4E00..U+9FA5 found anywhere in the string.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	private ArrayList<ArrayList<DatagramPacket>> generateSendingDataCN(ArrayList<byte[]> list) {// 生成最终的数据包
		ArrayList<ArrayList<DatagramPacket>> list_parent = new ArrayList<ArrayList<DatagramPacket>>();
		int size = list.size(); // 分组数
		for (int i = 0; i < size; i++) {
			ArrayList<DatagramPacket> data = new ArrayList<DatagramPacket>();
			byte[] splitData = list.get(i);
			int dataLen = splitData.length;
			int[] date_len = new int[1024];
			int[] date_len_pre = { 376, 377, 379, 382 };
			int[] date_len_post = { 382, 379, 377, 376 };
			System.out.println(">>>>>not NULL terminated):" + bytes2String(splitData));
			int j;
			byte crc_base = 0;
			for (j = 0; j < dataLen; j++) {
				// Java bytes are signed, so a UTF-8 byte of 0x80 or above makes base plus byte
				// fall below 120.
				date_len[j] = base + splitData[j];
				crc_base = crc8(crc_base, splitData[j]);
			}
			int base_temp = base + crc_base;
			System.out.println("crc_base + base=" + base_temp);
			if (crc_base < 0) { // 负数，需要取正
				System.out.println("************crc_base=" + crc_base);
				int crc_base_int = crc_base & 0xff;
				System.out.println("************crc_base_int=" + crc_base_int);
				date_len[j] = base + crc_base_int;
			} else {
				date_len[j] = base_temp;
			}
			dataLen++;
			System.out.println(">>>>>crc:" + crc_base);
			System.out.format(">>>>>crc: 0x%x", crc_base);
			System.out.println();

			for (int k = 0; k < date_len_pre.length; k++) { // header magic data
				int len = date_len_pre[k];
				byte[] readyData = new byte[len];
				DatagramPacket p_data = new DatagramPacket(readyData, readyData.length);
				p_data.setSocketAddress(socketAddress);
				data.add(p_data);
			}
			for (int k = 0; k < dataLen; k++) { // encoded data
				int len = date_len[k];
				// A length under 120 means only a negative byte; adding 256 gives 120 plus its
				// unsigned value, so 0xE4 (-28) gives 92, then 348.
				if (len < 120) {
					len += 256;
				}
				if (len > 0) {
					LogUtil.i("dev-tmp", "len=" + len);
					byte[] readyData = new byte[len];
					DatagramPacket p_data = new DatagramPacket(readyData, readyData.length);
					p_data.setSocketAddress(socketAddress);
					data.add(p_data);
				}
			}
			for (int k = 0; k < date_len_post.length; k++) { // end magic data
				byte[] readyData = new byte[date_len_post[k]];
				DatagramPacket p_data = new DatagramPacket(readyData, readyData.length);
				p_data.setSocketAddress(socketAddress);
				data.add(p_data);
			}
			list_parent.add(data);
		}
		return list_parent;
	}

	/**
	 * Builds the bytes as space-separated signed numbers for the log output; substring(1) drops
	 * the leading space.
	 */
	private String bytes2String(byte[] values) {
		String info = "";
		for (int i = 0; i < values.length; i++) {
			info += " " + values[i];
		}
		return info.substring(1);
	}

}
