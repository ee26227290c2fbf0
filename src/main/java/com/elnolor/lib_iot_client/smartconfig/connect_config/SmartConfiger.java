/*
 * Encodes network credentials into the lengths of UDP datagrams and hands the packet lists to
 * UdpConnectionImpl for repeated sending. startConfig takes the text from
 * SmartConfigData.getString, splits it into 7-unit pieces and appends the piece count and index to
 * each. It then turns every byte into one packet whose length is the byte plus 120, adds a CRC-8
 * packet, and frames the piece with four fixed-length marker packets on each side. Pure-ASCII text
 * takes the String path; other text goes through the CN variants as UTF-8 bytes, where negative
 * bytes are shifted into 248..375. The CRC table is static and built lazily, and divStrings and
 * CnBytes are overwritten on every split.
 */
package com.elnolor.lib_iot_client.smartconfig.connect_config;

import android.util.Log;

import com.elnolor.lib_iot_client.util.SLog;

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
    private final String TAG = SmartConfiger.class.getName();
    private final int div = 7;
    private UdpConnectionImpl conn;
    private ArrayList<String> divStrings;
    private ArrayList<byte[]> CnBytes;
    public static final String SMART_CONFIG_IP = System.getProperty("iot.lan.host", "224.0.0.7");
    public static final int SMART_CONFIG_PORT = 3323;
    private static final int SMART_CONFIG_DIV = 7;
    /**
     * Every generated packet is addressed to this, so each packet carries its own destination
     * whichever constructor was used.
     */
    SocketAddress socketAddress;

    public SmartConfiger() {
        socketAddress = new InetSocketAddress(SMART_CONFIG_IP, SMART_CONFIG_PORT);
        // The connection is given the same ip and port as socketAddress.
        conn = new UdpConnectionImpl(SMART_CONFIG_IP, SMART_CONFIG_PORT);
    }

    public SmartConfiger(String ip, int port) {
        socketAddress = new InetSocketAddress(ip, port);
        conn = new UdpConnectionImpl(ip, port);
    }

    /**
     * crc表数组
     */
    private static byte[] crc8_table = new byte[256];
    /**
     * 表是否已经创建
     */
    private static int made_table;

    /**
     * Maps any non-zero int to true; init_crc8 uses it to test bit 7.
     */
    private boolean Int2Boolean(int value) {
        return value == 0 ? false : true;
    }

    /***
     * 初始化计算表
     */
    private void init_crc8() {
        // Builds an MSB-first CRC-8 table with polynomial 0x07: each of the 8 rounds shifts left
        // and XORs 7 when bit 7 was set before the shift. Example: entry 1 reaches 0x80 after
        // seven rounds, and the eighth drops that bit and XORs 7, so crc8_table[1] is 0x07.
        int i, j;
        int CurByte;
        // The array is replaced before the flag check; callers reach this method only while
        // made_table is 0, so the new array is then filled.
        crc8_table = new byte[256];//使表是空的
        if (made_table == 0) { //还没有创建表？
            for (i = 0; i < 256; i++) { //创建表中的256个元素
                CurByte = i;
                for (j = 0; j < 8; j++) { //移位所有的8个位
                    // The byte cast keeps only the low 8 bits after each shift; the & 0x80 test
                    // still reads bit 7 of the sign-extended value.
                    CurByte = (byte) ((CurByte << 1) ^ (Int2Boolean(CurByte & 0x80) ? 7 : 0));
                }
                //保存处理之后的字节
                crc8_table[i] = (byte) (CurByte & 0xff);
            }
            // Marks the static table as built so later crc8 calls skip init_crc8.
            made_table = 1; //表已经创建
        }
    }

    /**
     * 用当前校验值和一个数据字节查表,返回新的CRC8校验码
     */
    private byte crc8(byte crc_8, byte data) {
        // Builds the table on the first checksum, so no separate init call is needed.
        if (made_table == 0) { //该表初始化了吗？
            init_crc8(); //如果没初始化，则初始化
        }
        // data is sign-extended, so a negative byte gives a negative int here; the & 0xff on the
        // next line brings the index back into 0..255. With crc 0 and data 1 the result is
        // crc8_table[1], 0x07.
        int in_u8 = (crc_8 & 0xff) ^ (data);
        return crc8_table[in_u8 & 0xff];
    }

    private byte[] extendArray(byte[] orginArray, int extend) {
        // Returns a copy with extend zero bytes added at the end, e.g. {1,2} with 2 gives
        // {1,2,0,0}; the makeUpDivs methods fill those slots with count and index.
        int orgLength = orginArray.length;
        byte[] extendedArray = new byte[orgLength + extend];
        for (int i = 0; i < orgLength; i++)
            extendedArray[i] = orginArray[i];
        return extendedArray;
    }

    public void startConfig(SmartConfigData data) {
        SLog.i(TAG, ">>>>>>>>>>>>>>>>>>>>>startSmartConfig>>>>>>>>>>>>>>>>>>>>>>>>");
        // All packet lists are built and handed to conn before conn.start, because the sending
        // thread walks whatever lists conn holds once it runs.
        ArrayList<ArrayList<DatagramPacket>> sendingDivs;
        ArrayList<ArrayList<DatagramPacket>> sendingDivs2;
        SLog.i(TAG, "delay=" + data.getDelay());
        String rawString = data.getString();
        SLog.i(TAG, "rawString length=" + rawString.length());
        //判断是否含有中文或其他非ASCII字符
        if (!isContainChinese(rawString) && rawString.matches("\\p{ASCII}*")) {
            ArrayList<String> sendingStr = preLoadData(data.getString(), SMART_CONFIG_DIV);
            SLog.i(TAG, "########sendingStr size=" + sendingStr.size());
            for (String divStr : sendingStr) {
                SLog.i(TAG, "########divStr length=" + divStr.length());
            }
            ArrayList<byte[]> sendingDatas = makeUpDivs(sendingStr);
            sendingDivs = generateSendingData(sendingDatas);
            conn.sendDivs(sendingDivs, data.getDelay());
        } else {
            byte[] rawBytes = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this normally yields the
                // bytes.
                rawBytes = rawString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (rawBytes != null) {
                ArrayList<byte[]> sendingStr2 = preLoadDataCN(rawBytes, SMART_CONFIG_DIV);
                ArrayList<byte[]> sendingDataCN = makeUpDivsCN(sendingStr2);
                sendingDivs2 = generateSendingDataCN(sendingDataCN);
                conn.sendDivs(sendingDivs2, data.getDelay());
            }
        }
        // conn.start does nothing if its sending thread is already running.
        conn.start();
    }

    public void stopConfig() {
        // Blocks until the sending thread has finished its current packet, then closes the socket;
        // a later startConfig opens a new one.
        conn.stop();
        SLog.i(TAG, "<<<<<<<<<<<<<<<<<<<<<<stopSmartConfig<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    private ArrayList<byte[]> generateDivs(String data, String delimit) {
        byte[] tmp = data.getBytes();

        return null;
    }

    private ArrayList<String> preLoadData(String allData, int div) {
        // Cuts the string into consecutive pieces of div characters, the last possibly shorter.
        // For length 16 and div 7, divs is 3; the loop takes [0,7) and [7,14), and the remainder
        // check adds [14,16).
        divStrings = new ArrayList<>();
        int rawDataLen = allData.length();
        SLog.i(TAG, "rawDataLen=" + rawDataLen);
        int divs;
        if (rawDataLen % div == 0) {
            divs = rawDataLen / div;
            SLog.i(TAG, "####rawDataLen%div==0   divs=" + divs);
        } else {
            divs = rawDataLen / div + 1;
            SLog.i(TAG, "####rawDataLen%div!=0   divs=" + divs);
        }
        int tailIndex = 0; //剩余部分的开头
        // The loop runs only while a full piece would still end before rawDataLen, so an exact
        // multiple leaves its last full piece to the checks below.
        for (int i = 0; i + div < rawDataLen; i = tailIndex) {
            SLog.i(TAG, "i=" + i);
            String temp = allData.substring(i, i + div);
            divStrings.add(temp);
            tailIndex = i + div; //截取字符串结尾.
            SLog.i(TAG, "tailIndex=" + tailIndex);
        }
        if (rawDataLen % div != 0) {
            SLog.i(TAG, "tailIndex=" + tailIndex);
            String temp = allData.substring(tailIndex, rawDataLen);
            divStrings.add(temp);
        }
        // Covers the exact-multiple case: for length 14 the loop adds only [0,7), the remainder
        // check is skipped, and this adds [7,14) to reach 2 pieces.
        if (divStrings.size() != divs) {
            String temp = allData.substring(tailIndex, rawDataLen);
            divStrings.add(temp);
        }
        if (divStrings != null && divStrings.size() >= 2) {
            SLog.i(TAG, "generatedivStrings size:" + divStrings.size());
        }
        return divStrings;
    }

    private ArrayList<byte[]> preLoadDataCN(byte[] allDatas, int div) {
        // Same split over raw bytes, ignoring character boundaries, so a multi-byte UTF-8
        // character can be cut across two pieces. Example: 16 bytes give two 7-byte pieces and a
        // 2-byte tail.
        CnBytes = new ArrayList<>();
        int rawDataLen = allDatas.length;
        int divs;
        //把byte数组按每div字节分开
        if (rawDataLen % div == 0) {
            divs = rawDataLen / div;
            SLog.i(TAG, "####rawDataLen%div==0   divs=" + divs);
        } else {
            divs = rawDataLen / div + 1;
            SLog.i(TAG, "####rawDataLen%div!=0   divs=" + divs);
        }
        int tailIndex = 0; //剩余部分的开头
        for (int i = 0; i + div < rawDataLen; i = tailIndex) {
            SLog.i(TAG, "i=" + i);
            byte[] temp = new byte[SMART_CONFIG_DIV];
            System.arraycopy(allDatas, i, temp, 0, SMART_CONFIG_DIV);
            CnBytes.add(temp);
            tailIndex = i + div; //截取数组结尾.
            SLog.i(TAG, "tailIndex=" + tailIndex);
        }
        // This one check covers both cases: for 14 bytes the loop leaves tailIndex at 7 and the
        // final 7 bytes are added here.
        if (tailIndex < rawDataLen) {
            SLog.i(TAG, "tailIndex=" + tailIndex);
            int lentemp = rawDataLen - tailIndex;
            byte[] temp = new byte[lentemp];
            System.arraycopy(allDatas, tailIndex, temp, 0, lentemp);
            CnBytes.add(temp);
        }
        return CnBytes;
    }

    private Queue<byte[]> makeUpDivs2(ArrayList<String> divs) {
        Queue<byte[]> divQueue = new LinkedList<>();
        int size = divs.size();
        for (int i = 0; i < size; i++) {
            String temp = divs.get(i);
            byte[] divData = extendArray(temp.getBytes(), 2);
            divData[temp.length()] = (byte) size;
            divData[temp.length() + 1] = (byte) i;
            SLog.i(TAG, "divData.index=" + i);
            SLog.i(TAG, "divData.length=" + divData.length);
            divQueue.offer(divData);
        }
        return divQueue;
    }

    private ArrayList<byte[]> makeUpDivs(ArrayList<String> divs) {
        // Appends the total piece count and the piece index after each piece, so piece 0 "abcdefg"
        // of 3 becomes 9 bytes: the 7 characters, then 3, then 0. Indexing by temp.length()
        // matches the byte count because every character on this path is ASCII and encodes to one
        // byte.
        ArrayList<byte[]> divLists = new ArrayList<>();
        int size = divs.size();
        for (int i = 0; i < size; i++) {
            String temp = divs.get(i);
            byte[] divData = extendArray(temp.getBytes(), 2);
            divData[temp.length()] = (byte) size;
            divData[temp.length() + 1] = (byte) i;
            SLog.i(TAG, "divData.index=" + i);
            SLog.i(TAG, "divData.length=" + divData.length);
            divLists.add(divData);
        }
        return divLists;
    }

    /**
     * 在每一段数据后追加总段数和该段序号
     *
     * @param divs 分段后的数组
     * @return 追加了段数和序号的数组集合
     */
    private ArrayList<byte[]> makeUpDivsCN(ArrayList<byte[]> divs) {
        ArrayList<byte[]> divLists = new ArrayList<>();
        int size = divs.size();
        for (int i = 0; i < size; i++) {
            byte[] divData = extendArray(divs.get(i), 2);
            // Uses the piece's byte length, so the count and index land right after the last data
            // byte even for multi-byte text.
            divData[divs.get(i).length] = (byte) size;
            divData[divs.get(i).length + 1] = (byte) i;
            SLog.i(TAG, "divData.index=" + i);
            SLog.i(TAG, "divData.length=" + divData.length);
            divLists.add(divData);
        }
        return divLists;
    }

    private String bytes2String(byte[] bts) {
        // Joins the bytes as signed decimals separated by spaces, e.g. {1, -2} gives "1 -2";
        // substring(1) drops the leading space.
        int len = bts.length;
        String result = "";
        for (int i = 0; i < len; i++) {
            result += " " + bts[i];
        }
        return result.substring(1);
    }

    private ArrayList<ArrayList<DatagramPacket>> generateSendingData(ArrayList<byte[]> divs) {
        //注意顺序：prefix->data->crc->zeroEnd
        byte[] innerRawData;
        int dataLen;
        int[] tempData;
        // ASCII bytes 0..127 give lengths 120..247, all below the smallest marker length 376.
        int base = 120;
        int[] zeroEnd = {382, 379, 377, 376};
        int[] prefix = {376, 377, 379, 382};
        DatagramPacket tempDatagramPacket = null;
        ArrayList<ArrayList<DatagramPacket>> cadlDivs = new ArrayList<>();
        int size = divs.size();
        for (int j = 0; j < size; j++) { //取出每一行的一份分段;
            ArrayList<DatagramPacket> divsCadlArray = new ArrayList<>();
            innerRawData = divs.get(j);
            dataLen = innerRawData.length;
            tempData = new int[dataLen + 1];
            SLog.i(TAG, ">>>>>not NULL terminated) length:" + dataLen); // 去了结尾\0的
            byte crc_base = 0;
            // The CRC covers the whole piece, including its appended count and index bytes.
            for (int i = 0; i < dataLen; i++) {
                tempData[i] = innerRawData[i] + base;
                crc_base = crc8(crc_base, innerRawData[i]);
            }
            int crc_base_int = crc_base + base;
            SLog.i(TAG, "crc_base + base=" + crc_base_int);
            // A negative CRC byte is first made unsigned, so 0xF0 (-16) gives 240 + 120 = 360; a
            // non-negative one such as 7 already had base added and gives 127. Either way the CRC
            // packet length lies in 120..375.
            if (crc_base < 0) {
                SLog.i(TAG, "************crc_base=" + crc_base);
                crc_base_int = crc_base & 0xff;
                SLog.i(TAG, "************crc_base_int=" + crc_base_int);
                tempData[dataLen] = crc_base_int + base;
            } else {
                tempData[dataLen] = crc_base_int;
            }
            SLog.i(TAG, ">>>>>crc:" + crc_base);

            // Counts the CRC slot, so the data loop below emits it as the last packet before the
            // end markers.
            dataLen++;
            System.out.format(">>>>>crc: 0x%x", crc_base);
            for (int i = 0; i < prefix.length; i++) {
                if (prefix[i] > 0) {
                    byte[] tmp = new byte[prefix[i]];
                    tempDatagramPacket = new DatagramPacket(tmp, tmp.length);
                    tempDatagramPacket.setSocketAddress(socketAddress);
                    divsCadlArray.add(tempDatagramPacket);
                }
            }

            for (int i = 0; i < dataLen; i++) {
                int len = tempData[i];
                if (len > 0) {
                    byte[] tmp = new byte[len];
                    tempDatagramPacket = new DatagramPacket(tmp, tmp.length);
                    tempDatagramPacket.setSocketAddress(socketAddress);
                    divsCadlArray.add(tempDatagramPacket);
                }
            }
            for (int i = 0; i < zeroEnd.length; i++) {
                if (zeroEnd[i] > 0) {
                    byte[] tmp = new byte[zeroEnd[i]];
                    tempDatagramPacket = new DatagramPacket(tmp, tmp.length);
                    tempDatagramPacket.setSocketAddress(socketAddress);
                    divsCadlArray.add(tempDatagramPacket);
                }
            }
            cadlDivs.add(divsCadlArray);
        }
        return cadlDivs;
    }

    private boolean isContainChinese(String str) {
        // True when the string has any character in U+4E00..U+9FA5; find stops at the first match.
        String regex = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find())
            return true;
        return false;
    }

    /**
     * 产生发送数据
     *
     * @param divs 追加了段数和序号的分段数据
     * @return 每段对应的数据包集合
     */
    private ArrayList<ArrayList<DatagramPacket>> generateSendingDataCN(ArrayList<byte[]> divs) {
        //注意顺序：prefix->data->crc->zeroEnd
        byte[] innerRawData;
        // Same framing as generateSendingData, but the bytes may be negative because UTF-8 encodes
        // non-ASCII characters with bytes 0x80..0xFF.
        int dataLen;
        int[] tempData;
        int base = 120;
        int[] zeroEnd = {382, 379, 377, 376};
        int[] prefix = {376, 377, 379, 382};
        DatagramPacket tempDatagramPacket = null;
        ArrayList<ArrayList<DatagramPacket>> cadlDivs = new ArrayList<>();
        int size = divs.size();
        for (int j = 0; j < size; j++) { //取出每一行的一份分段;
            ArrayList<DatagramPacket> divsCadlArray = new ArrayList<>();
            innerRawData = divs.get(j);
            dataLen = innerRawData.length;
            tempData = new int[dataLen + 1];
            SLog.i(TAG, ">>>>>not NULL terminated) length:" + dataLen); // 去了结尾\0的
            byte crc_base = 0;
            for (int i = 0; i < dataLen; i++) {
                tempData[i] = innerRawData[i] + base;
                crc_base = crc8(crc_base, innerRawData[i]);
            }
            int crc_base_int = crc_base + base;
            SLog.i(TAG, "crc_base + base=" + crc_base_int);
            if (crc_base < 0) {
                SLog.i(TAG, "************crc_base=" + crc_base);
                crc_base_int = crc_base & 0xff;
                SLog.i(TAG, "************crc_base_int=" + crc_base_int);
                tempData[dataLen] = crc_base_int + base;
            } else {
                tempData[dataLen] = crc_base_int;
            }
            SLog.i(TAG, ">>>>>crc:" + crc_base);

            dataLen++;
            System.out.format(">>>>>crc: 0x%x", crc_base);
            for (int i = 0; i < prefix.length; i++) {
                // Marker packets are added without a length check; every marker length is
                // positive.
                byte[] tmp = new byte[prefix[i]];
                tempDatagramPacket = new DatagramPacket(tmp, tmp.length);
                tempDatagramPacket.setSocketAddress(socketAddress);
                divsCadlArray.add(tempDatagramPacket);
            }
            for (int i = 0; i < dataLen; i++) {
                int len = tempData[i];
                // A byte in -128..-1 plus 120 gives -8..119, and adding 256 yields 248..375; e.g.
                // 0xE4 (-28) gives 92 and then 348, which equals 228 + 120. Non-negative bytes and
                // the already-unsigned CRC are 120 or more and stay unchanged.
                if (len < 120) len = 256 + len;//负字节加base后小于120,加256还原为无符号值
                if (len > 0) {
                    byte[] tmp = new byte[len];
                    tempDatagramPacket = new DatagramPacket(tmp, tmp.length);
                    tempDatagramPacket.setSocketAddress(socketAddress);
                    divsCadlArray.add(tempDatagramPacket);
                }
            }
            for (int i = 0; i < zeroEnd.length; i++) {
                byte[] tmp = new byte[zeroEnd[i]];
                tempDatagramPacket = new DatagramPacket(tmp, tmp.length);
                tempDatagramPacket.setSocketAddress(socketAddress);
                divsCadlArray.add(tempDatagramPacket);
            }
            cadlDivs.add(divsCadlArray);
        }
        return cadlDivs;
    }
}
