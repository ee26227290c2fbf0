/*
 * Produces random request ids: digit strings of fixed or given length, and strings mixing letters
 * and digits. Each method is synchronized on the class, cuts the shared history down to its newest
 * 50 entries before drawing, and draws again recursively while the new id is already in that
 * history.
 */
package com.elnolor.lib_iot_client.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All three generators share one list of recent ids, so a new id never equals any of the up to 50
 * kept, whichever method made it; only a length with no more values than ids kept may repeat one.
 */
public class RandomUtil {

    /**
     * Oldest entries sit at the front, so trimming removes from index 0.
     */
    private static List<String> r_r_ids = new ArrayList<String>();
    private static StringBuilder builder;
    private static Random random = new Random();

    /**
     * 生成8位数字的req/res id
     */
    public static synchronized String getReq_Resp_Id() {
        // For example, with 53 ids kept the loop removes the 3 oldest. After the new id is added,
        // up to 51 remain.
        if (r_r_ids.size() > 50) {
            int size = r_r_ids.size() - 50;
            for (int i = size; i > 0; i--) {
                r_r_ids.remove(0);
            }
        }
        builder = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            builder.append(random.nextInt(10));
        }
        String id = builder.toString();
        if (r_r_ids.contains(id)) {
            // Draws again recursively until the id is not in the history.
            return getReq_Resp_Id();
        } else {
            r_r_ids.add(id);
            return id;
        }
    }

    /**
     * 生成指定位数数字的req/res id
     */
    public static synchronized String getReq_Resp_Id(int length) {
        if (r_r_ids.size() > 50) {
            int size = r_r_ids.size() - 50;
            for (int i = size; i > 0; i--) {
                r_r_ids.remove(0);
            }
        }
        builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(random.nextInt(10));
        }
        String id = builder.toString();
        // The size check lets a repeat through once the length allows no more values than ids
        // kept. For example, length 1 has 10 values, so with 51 kept a duplicate is accepted
        // instead of redrawing forever.
        if (r_r_ids.contains(id) && Math.pow(10, length) > r_r_ids.size()) {
            return getReq_Resp_Id(length);
        } else {
            r_r_ids.add(id);
            return id;
        }
    }


    /**
     * 随机生成指定长度的字符串
     */
    public static synchronized String getRandomStr(int length) {
        if (r_r_ids.size() > 50) {
            int size = r_r_ids.size() - 50;
            for (int i = size; i > 0; i--) {
                r_r_ids.remove(0);
            }
        }
        byte[] bytes = new byte[length];
        // A fresh local Random is used here, hiding the shared static one.
        Random random = new Random();
        int i = length;
        while (--i >= 0) {
            int f = -1;
            // Lowercase letters, uppercase letters and digits are chosen with equal chance as
            // groups, so any one digit comes up more often than any one letter.
            switch (random.nextInt(3)) {
                case 0:
                    f = 97 + random.nextInt(26);
                    break;
                case 1:
                    f = 65 + random.nextInt(26);
                    break;
                case 2:
                    f = 48 + random.nextInt(10);
                    break;
            }
            bytes[i] = (byte) f;
        }

        String id = new String(bytes);
        // 62 possible characters per position; a repeat is accepted once 62^length is no larger
        // than the number of ids kept.
        if (r_r_ids.contains(id) && Math.pow(62, length) > r_r_ids.size()) {
            return getRandomStr(length);
        } else {
            r_r_ids.add(id);
            return id;
        }
    }

}
