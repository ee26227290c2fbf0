/*
 * Runs one smart-config session. The constructor packs the password, SSID and BSSID into one data
 * frame, lengths turns that frame into a sequence of datagram lengths, and executeForResults sends
 * the whole sequence again and again, waiting up to 100 ms for an answer after each round.
 * interrupt may be called from another thread: it sets a volatile flag and closes the listen
 * socket so that a blocked receive ends. Each new device answer becomes a Result, is reported to
 * the listener at once and is also collected for the returned list.
 */
package com.elnolor.lib_iot_client.smartconfigv2.esptouch;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Touch-style smart config: sends the Wi-Fi SSID, BSSID and password encoded in the lengths of
 * UDP datagrams (guide code 515..512, then three lengths per data byte: 0x00|crcHigh|dataHigh,
 * 0x100|index, 0x00|crcLow|dataLow, each plus 40) to port 7001 of the target, and listens on
 * port 18266 for each device's answer: 1 byte, its 6-byte BSSID, its 4-byte IP address.
 * The target is the broadcast address; the system property iot.lan.host points it elsewhere
 * (e.g. 127.0.0.1 on a machine without the device's network).
 */
public class EsptouchTask implements IEsptouchTask {
    /**
     * The time limit is checked once per send round, so a run can last up to one round plus a 100
     * ms receive wait beyond it.
     */
    private static final int TIMEOUT_MS = 58000;
    private static final int LISTEN_PORT = 18266;
    private static final int TARGET_PORT = 7001;

    /**
     * Frame layout: total length, password length, SSID length, then the password, SSID and BSSID
     * bytes. For example, password "abc", SSID "home" and a 6-byte BSSID give 16 bytes, with 16, 3
     * and 4 in the first three.
     */
    private final byte[] data;
    private volatile boolean interrupted = false;
    private IEsptouchListener listener;
    /**
     * Set only while executeForResults runs, so that interrupt can close it; the finally block
     * clears it again.
     */
    private DatagramSocket listenSocket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        byte[] ssid = bytes(apSsid);
        byte[] pwd = bytes(apPassword);
        byte[] bssid = parseBssid(apBssid);
        data = new byte[3 + pwd.length + ssid.length + bssid.length];
        data[0] = (byte) data.length;
        data[1] = (byte) pwd.length;
        data[2] = (byte) ssid.length;
        System.arraycopy(pwd, 0, data, 3, pwd.length);
        System.arraycopy(ssid, 0, data, 3 + pwd.length, ssid.length);
        System.arraycopy(bssid, 0, data, 3 + pwd.length + ssid.length, bssid.length);
    }

    private static byte[] bytes(String s) {
        try {
            // Null or an encoding failure gives an empty array, so that field has length 0 in the
            // frame.
            return s == null ? new byte[0] : s.getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static byte[] parseBssid(String bssid) {
        if (bssid == null) {
            return new byte[0];
        }
        String[] parts = bssid.split(":");
        // A BSSID that does not split into exactly six parts adds nothing to the frame, while a
        // part that is not hex makes the constructor throw NumberFormatException.
        byte[] b = new byte[parts.length == 6 ? 6 : 0];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    /**
     * CRC-8 with polynomial 0x07 and start value 0, run over the data byte and then its index,
     * both taken as unsigned bytes.
     */
    private static int crc8(int value, int index) {
        int crc = 0;
        for (int v : new int[]{value & 0xff, index & 0xff}) {
            crc ^= v;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return crc;
    }

    /**
     * A frame of n bytes yields 4 + 3n lengths. For example, the byte 0x41 at index 0 with CRC c
     * gives ((c>>4)<<4 | 4)+40, then 0x100+40 = 296, then ((c&0xf)<<4 | 1)+40.
     */
    private int[] lengths() {
        int[] l = new int[4 + data.length * 3];
        for (int i = 0; i < 4; i++) {
            l[i] = 515 - i;
        }
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xff;
            int crc = crc8(v, i);
            l[4 + i * 3] = (((crc >> 4) << 4) | (v >> 4)) + 40;
            l[4 + i * 3 + 1] = (0x100 | i) + 40;
            l[4 + i * 3 + 2] = (((crc & 0xf) << 4) | (v & 0xf)) + 40;
        }
        return l;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = listenSocket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Try-with-resources closes both sockets. If port 18266 is already bound, the exception
        // lands in the catch below and the run ends with the failure result.
        try (DatagramSocket send = new DatagramSocket(); DatagramSocket listen = new DatagramSocket(LISTEN_PORT)) {
            listenSocket = listen;
            send.setBroadcast(true);
            listen.setSoTimeout(100);
            InetAddress target = InetAddress.getByName(System.getProperty("iot.lan.host", "255.255.255.255"));
            int[] lengths = lengths();
            // 64 bytes hold the 11-byte answer; a longer datagram is cut to the buffer.
            byte[] buf = new byte[64];
            while (!interrupted && System.currentTimeMillis() < end) {
                for (int len : lengths) {
                    // The payload is all zero bytes, because only the length carries information.
                    send.send(new DatagramPacket(new byte[len], len, target, TARGET_PORT));
                }
                try {
                    DatagramPacket answer = new DatagramPacket(buf, buf.length);
                    listen.receive(answer);
                    // Shorter answers are ignored, and byte 0 is never read.
                    if (answer.getLength() >= 11) {
                        StringBuilder bssid = new StringBuilder();
                        for (int i = 1; i < 7; i++) {
                            bssid.append(String.format(i == 1 ? "%02x" : ":%02x", buf[i] & 0xff));
                        }
                        byte[] ip = new byte[]{buf[7], buf[8], buf[9], buf[10]};
                        boolean seen = false;
                        // A device that answers again is recognised by its BSSID text and skipped.
                        for (IEsptouchResult old : results) {
                            seen |= bssid.toString().equals(old.getBssid());
                        }
                        if (seen) {
                            continue;
                        }
                        Result r = new Result(true, false, bssid.toString(), InetAddress.getByAddress(ip));
                        results.add(r);
                        if (listener != null) {
                            listener.onEsptouchResultAdded(r);
                        }
                        // break leaves the send loop itself; with a count of 0 or less the loop
                        // never stops early.
                        if (expectTaskResultCount > 0 && results.size() >= expectTaskResultCount) {
                            break;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // no answer yet, send the round again
                }
            }
        } catch (Exception e) {
            // interrupt closes the socket, which makes receive throw, so that exception is
            // expected and not printed.
            if (!interrupted) {
                e.printStackTrace();
            }
        } finally {
            listenSocket = null;
        }
        if (results.isEmpty()) {
            results.add(new Result(false, interrupted, null, null));
        }
        return results;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc, cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
