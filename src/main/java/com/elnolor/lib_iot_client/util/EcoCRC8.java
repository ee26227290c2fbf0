/*
 * Computes a table-driven CRC-8 with polynomial 0x07 and default initial value 0, and frames a
 * string payload behind three fixed header bytes and its checksum.
 */
package com.elnolor.lib_iot_client.util;

public class EcoCRC8 {
	static byte polynomial = 0x7;
	static byte crc8_tab[] = new byte[256];
	static {
		for (int i = 0; i < 256; i++) {
			byte i2 = (byte) i;
			for (int j = 0; j < 8; j++) {
				// One bit step: shift left, then XOR in 0x07 if bit 7 was set; for i = 1 the eight
				// steps end at 0x07.
				i2 = (byte) (((i2 & 0x80) != 0 ? polynomial : (byte) 0) ^ (i2 << 1));
			}
			crc8_tab[i] = (byte) (i2 & 0xff);
		}
	}

	/*** 8位crc校验求值   */
	public static byte calcCrc8(byte[] buf) {
		return calcCrc8(buf, 0, buf.length, (byte) 0);
	}

	/**通用校验获取方法  */
	public static byte calcCrc8(byte[] buf, int pos, int len) {
		return calcCrc8(buf, pos, len, (byte) 0);
	}

	/*** 通用校验获取方法   */
	public static byte calcCrc8(byte[] buf, int pos, int len, byte crc) {
		for (int i = pos; i < pos + len; i++) {
			// The 0xff mask keeps the index in 0–255 when the XOR of sign-extended bytes is
			// negative.
			crc = crc8_tab[(crc ^ buf[i]) & 0xff];
		}
		return crc;
	}

	/*** 获取对应报文数据  */
	public static byte[] getConfigBuffer(String s) {
		byte[] content = s.getBytes();
		int dataSize = content.length;
		// The payload CRC sits at index 3; a 5-byte string yields 9 bytes.
		byte[] compositeContent = new byte[4 + content.length];
		compositeContent[0] = (byte) 0x42;
		compositeContent[1] = (byte) 0xa4;
		compositeContent[2] = (byte) 0x59;
		compositeContent[3] = calcCrc8(content);
		System.arraycopy(content, 0, compositeContent, 4, dataSize);
		return compositeContent;
	}
}
