/*
 * Turns server replies into client objects: device and purify logs, notifications, device ids and
 * compressed robot trace points. It also builds the user auth object, request envelopes and
 * service host names from stored parameters. The log and notification parsers catch JSONException
 * themselves and return whatever they filled in. Trace decoding goes from Base64 to an LZMA
 * payload to 5-byte point records. Decoding runs through decode7zData, which is synchronized
 * because it shares the static decoder field. Each host getter reads the stored country code first
 * and falls back to one of two fixed hosts chosen by the stored enter host.
 */
package com.elnolor.lib_iot_client.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.elnolor.lib_iot_client.CleanLog;
import com.elnolor.lib_iot_client.CleanLogDetail;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTLB;
import com.elnolor.lib_iot_client.IOTNotify;
import com.elnolor.lib_iot_client.IOTNotifyType;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.PurifyLog;
import com.elnolor.lib_iot_client.PurifyLogDetail;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo_Private;
import com.elnolor.lib_iot_client.interfaces_private.IOTDeviceLog;
import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.TracePoint;

import SevenZip.Compression.LZMA.Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParseUtil {

    /**
     * Each of ret, errno, error and logs is copied only when its key is present, so absent keys
     * leave the IOTDeviceLog defaults. A JSONException, from bad input or a logs value that is not
     * array text, is printed and the object is returned with the fields already set.
     */
    public static IOTDeviceLog parseLog(String result) {
        IOTDeviceLog iotDeviceLog = new IOTDeviceLog();
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("ret")) {iotDeviceLog.ret = json.getString("ret");}
            if (json.has("errno")) {iotDeviceLog.errno = json.getString("errno");}
            if (json.has("error")) {iotDeviceLog.error = json.getString("error");}
            // getString gives the array's JSON text when "logs" holds an array, and that text is
            // parsed again into a new JSONArray.
            if (json.has("logs")) {iotDeviceLog.logs =new JSONArray(json.getString("logs"));}

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iotDeviceLog;
    }

    /**
     * A null array gives an empty list. Each entry is parsed on its own, so an entry whose keys
     * are missing throws JSONException, is printed and skipped, and the loop moves on to the next
     * entry.
     */
    public static ArrayList<CleanLog> parseCleanLogs(JSONArray array) {
        ArrayList<CleanLog> cleanLogList = new ArrayList<>();
        if (array == null) {
            return cleanLogList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject logjson = array.getJSONObject(i);
                CleanLog log = new CleanLog();
                log.did = logjson.getString("did");
                log.id = logjson.getString("id");
                log.key = logjson.getString("k");

                CleanLogDetail cleanLogDetail = new CleanLogDetail();
                // A missing "p" key throws JSONException here and the entry is dropped. An empty
                // "p" is skipped without an exception.
                if (TextUtils.isEmpty(logjson.getString("p"))){
                    continue;
                }
                String[] ps = logjson.getString("p").split(",");
                // Eight comma-separated fields are needed, in the order assigned below. For
                // example "r,a,600,25,40,90,70,1600000000" gives 600 seconds, area 25, distance 40
                // and power going from 90 to 70.
                if (ps == null ||ps.length < 8 ){
                    continue;
                }
                // The numeric fields go through Long.valueOf and Integer.valueOf. A non-numeric
                // field raises NumberFormatException, which this loop does not catch, so it leaves
                // the method.
                cleanLogDetail.FinishReason = CleanStopReason.getEnum(ps[0]);
                cleanLogDetail.CleanType = com.elnolor.lib_iot_client.robot.CleanType.getEnum(ps[1]);
                cleanLogDetail.LastSeconds = Long.valueOf(ps[2]);
                cleanLogDetail.CleanedArea = Integer.valueOf(ps[3]);
                cleanLogDetail.distance = Integer.valueOf(ps[4]);
                cleanLogDetail.startPower= Integer.valueOf(ps[5]);
                cleanLogDetail.stopPower= Integer.valueOf(ps[6]);
                cleanLogDetail.StartCleanTimestamp= Long.valueOf(ps[7]);
                log.cleanLogDetail = cleanLogDetail;

                // ts is read only after the detail is set, so an entry without "ts" is dropped
                // even though its detail parsed.
                log.ts = logjson.getLong("ts");
                cleanLogList.add(log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cleanLogList;
    }


    /**
     * Works the same way as parseCleanLogs, with a shorter "p" record: finish reason, mode letter,
     * air quality and an optional fourth field for seconds.
     */
    public static ArrayList<PurifyLog> parsePurifyLogs(JSONArray array) {
        ArrayList<PurifyLog> cleanLogList = new ArrayList<>();
        if (array == null) {
            return cleanLogList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject logjson = array.getJSONObject(i);
                PurifyLog log = new PurifyLog();
                log.did = logjson.getString("did");
                log.id = logjson.getString("id");
                log.key = logjson.getString("k");

                PurifyLogDetail cleanLogDetail = new PurifyLogDetail();
                if (TextUtils.isEmpty(logjson.getString("p"))){
                    continue;
                }
                String[] ps = logjson.getString("p").split(",");
                // At least three fields are required. A fourth field is read only when it is
                // present.
                if (ps == null ||ps.length < 3 ){
                    continue;
                }
                cleanLogDetail.FinishReason = CleanStopReason.getEnum(ps[0]);
                // Only "a" and "s" set CleanType. Any other letter leaves the PurifyLogDetail
                // default in place.
                if ("a".equals(ps[1])) {
                    cleanLogDetail.CleanType = com.elnolor.lib_iot_client.robot.CleanType.AUTO;
                }
                if ("s".equals(ps[1])) {
                    cleanLogDetail.CleanType = com.elnolor.lib_iot_client.robot.CleanType.SPOT;
                }
                cleanLogDetail.airQuality = Integer.valueOf(ps[2]);
                if (ps.length > 3){
                    cleanLogDetail.LastSeconds = Long.valueOf(ps[3]);

                }

                log.purifyLogDetail = cleanLogDetail;

                // ts is read as a string and converted, so a numeric string such as "1600000000"
                // is accepted. Text that is not numeric throws NumberFormatException.
                log.ts = Long.valueOf(logjson.getString("ts"));
                cleanLogList.add(log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cleanLogList;
    }

    /**
     * If the text is not a JSON array, or an element is not an object, JSONException ends the
     * loop. The list then holds only the entries parsed before that point.
     */
    public static List<IOTNotify> parseNotify(String result) {
        List<IOTNotify> notifyList = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(result);
            for (int i = 0; i < json.length(); i++) {
                notifyList.add(parseNotifyData(json.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notifyList;
    }

    /**
     * Each short key fills one field only when present. Keys are read one after another, so a
     * JSONException on one key leaves every later field unset.
     */
    public static IOTNotify parseNotifyData(JSONObject json) {
        IOTNotify iotNotify = new IOTNotify();
        try {
            if (json.has("id")) iotNotify.id = json.getString("id");
            if (json.has("app")) iotNotify.app = json.getString("app");
            if (json.has("f")) iotNotify.from = json.getString("f");
            if (json.has("to")) iotNotify.to = json.getString("to");
            if (json.has("tt")) iotNotify.templateName = json.getString("tt");
            // An empty "ts" string is read as 0, not as an error.
            if (json.has("ts")) iotNotify.ts = Long.valueOf(TextUtils.isEmpty(json.getString("ts")) ? "0" : json.getString("ts"));
            if (json.has("c")) iotNotify.notifyType = IOTNotifyType.getEnum(json.getString("c"));
            if (json.has("r")) iotNotify.readed = json.getBoolean("r");
            // Explicit JSON nulls are skipped. alert, dis, p and m are each read as text and
            // parsed again into a JSONObject.
            if (json.has("alert") && !json.isNull("alert")) iotNotify.alert = new JSONObject(json.getString("alert"));
            if (json.has("dis") && !json.isNull("dis")) iotNotify.dis = new JSONObject(json.getString("dis"));
            if (json.has("p")) {
                if (!json.isNull("p")) {
                    String orgPayload = json.getString("p");
                    iotNotify.payLoad = new JSONObject(orgPayload);
                }
            }
            if (json.has("m")) {
                if (!json.isNull("m")) {
                    String orgPayload = json.getString("m");
                    iotNotify.comment = new JSONObject(orgPayload);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iotNotify;
    }

    // id has the form sn@realm/resource
    public static void parseSN(DeviceInfo_Private info) {
        // A null info or null id leaves every field untouched. Any other id overwrites sn, realm
        // and resource, with null where a part is missing.
        if (info == null){
            return;
        }
        if (info.id == null){
            return;
        }

        String userId = info.id;
        String domain = null;
        String ItemId =null;
        String sn=null;
        // Without '@' all three parts stay null. For example "abc" gives no sn at all.
        if (!TextUtils.isEmpty(userId) && userId.contains("@")) {
            String[] dds = userId.split("@");
            // String.split drops trailing empty strings, so "abc@" yields one element: sn becomes
            // "abc" and realm stays null.
            sn = dds.length >= 1 ? dds[0] : null;
            if (dds.length > 1) {
                userId = dds[1];
                // "abc@r1/res" gives realm "r1" and resource "res". "abc@r1" gives realm "r1" and
                // a null resource. Only the first two parts of each split are used.
                if (userId.contains("/")) {
                    String[] uus = userId.split("/");
                    domain = uus.length >= 1 ? uus[0] : null;
                    if (uus.length > 1) {
                        ItemId = uus[1];
                    }
                } else {
                    domain = userId;
                }
            }
        }

        // All three fields are assigned even when the values are null, so earlier values are
        // cleared.
        info.sn = sn;
        info.realm=domain;
        info.resource=ItemId;
    }

    /**
     * Wraps the id in a temporary DeviceInfo_Private so the same splitting is reused, then copies
     * the parts into an IOTDeviceInfo.
     */
    public static IOTDeviceInfo parseSN(String id) {
        DeviceInfo_Private deviceInfo_private= new DeviceInfo_Private();
        deviceInfo_private.id = id;

        parseSN(deviceInfo_private);

        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.sn = deviceInfo_private.sn;
        // The realm is first matched as a realm. If that yields null, it is matched again as a
        // device class.
        iotDeviceInfo.iotDeviceType= IOTDeviceType.getEnumFromRealm(deviceInfo_private.realm);
        if (iotDeviceInfo.iotDeviceType == null){
            iotDeviceInfo.iotDeviceType= IOTDeviceType.getEnumFromCls(deviceInfo_private.realm);
        }
        iotDeviceInfo.resource= deviceInfo_private.resource;

        return iotDeviceInfo;
    }

    // Each point is 5 bytes: y (2), x (2), flags (1)
    public static ArrayList<TracePoint> parseTracePoints(String compressedTracePoints){
        // The result is empty when decoding fails, when decoding gives no bytes, or when the
        // length is not a whole number of 5-byte records.
        ArrayList<TracePoint>tracePoints = new ArrayList<>();
        byte[] bytes = decode7zData(compressedTracePoints);
        if(bytes==null||bytes.length==0){
            return tracePoints;
        }
        if(bytes.length%5!=0){
            return tracePoints;
        }

        int pointsLen = bytes.length / 5;
        for(int i=0;i<pointsLen;i++){
            // Each coordinate is a little-endian signed 16-bit value shifted by 2000. For example
            // bytes FE FF read as -2 and become 1998.
            byte[] yBytes = new byte[]{bytes[5 * i], bytes[5 * i + 1]};
            byte[] xBytes = new byte[]{bytes[5 * i + 2], bytes[5 * i + 3]};
            byte mm = bytes[5 * i + 4];

            TracePoint p = new TracePoint();

            p.y = getShort(yBytes, 0) + 2000;
            p.x = getShort(xBytes, 0) + 2000;
            // The flag byte is promoted to int before the unsigned shift, so bit 7 lands in the
            // low bit. For example 0x81 gives a point not connected to the previous one, with type
            // 1.
            p.connectedWithPrevious= ((mm >>> 7) & 1) == 0;
            p.type= (byte) (mm & 1);

            tracePoints.add(p);
        }

        return tracePoints;
    }




    /**
     * Shared by every call to decode7zData. It is replaced on each call and cleared in finally,
     * which is why that method is synchronized.
     */
    static Decoder dec = null;
    // Input: 5 LZMA property bytes, 4-byte little-endian output size, then compressed data
    public static synchronized byte[] decode7zData(String base64Data){
        // A null input, or Base64 that fails to decode, gives null here before any stream is
        // opened.
        byte[] inBytes = getFromBase64(base64Data);
        if(inBytes == null){
            return null;
        }

        byte[] outBytes = null;
        ByteArrayOutputStream outBuffer = null;
        ByteArrayInputStream inBuffer = null;
        outBuffer = new ByteArrayOutputStream();
        inBuffer = new ByteArrayInputStream(inBytes);
        try{
            byte[] properties = new byte[5];
            inBuffer.read(properties, 0, 5);
            byte[] outSizeNumBerBytes = new byte[4];
            inBuffer.read(outSizeNumBerBytes, 0, 4);
            // The output size comes from the next four bytes, read little-endian by bytesToInt,
            // and is passed to the decoder as the output length.
            int outSize = bytesToInt(outSizeNumBerBytes,0);

            // Any header whose five property bytes differ from this one fixed set is rejected with
            // null.
            if ( 93 != properties[0] || properties[1] != 0 || properties[2] != 0
                    || 4 != properties[3] || properties[4] != 0){
                return null;
            }
            // A new decoder is built per call and configured from the header. It then decodes the
            // rest of inBuffer, which the two reads have already moved past the nine header bytes.
            dec = new Decoder();
            dec.SetDecoderProperties(properties);
            dec.Code(inBuffer, outBuffer, outSize);
            // If Code throws IOException, this line is skipped and null is returned.
            outBytes =  outBuffer.toByteArray();
        }catch(IOException e){
            e.printStackTrace();
        } finally {
            try{
                outBuffer.close();
                inBuffer.close();
                dec =null;
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        return outBytes;
    }

    /**
     * Returns null for a null string, and also when Base64.decode throws, because b keeps its
     * initial null.
     */
    public static byte[] getFromBase64(String s) {
        byte[] b = null;
        if(s != null){
            try{
                b = Base64.decode(s, Base64.DEFAULT);
            }catch(Exception e){
                e.printStackTrace();
            }
            return b;
        }else{
            return null;
        }
    }

    /**
     * Little-endian: b[offset] is the low byte. Each shifted byte is masked so sign extension
     * cannot fill the higher bits. For example 10 27 00 00 gives 0x2710, which is 10000.
     */
    private static int bytesToInt(byte[] b, int offset) {
        return	b[offset] & 0xFF |
                (b[offset + 1] << 8) & 0xFF00 |
                (b[offset + 2] << 16) & 0xFF0000 |
                (b[offset + 3] << 24) & 0xFF000000;
    }

    private static short getShort(byte[] buf,int offset)
    {
        short r = 0;
        // buf[offset + 1] is the high byte and keeps its sign. The low byte is masked to 0..255
        // before the OR, and the cast to short keeps 16 bits.
        int high = (buf[offset + 1] << 8);
        r = (short) (high | (buf[offset + 0] & 0xFF));
        return r;
    }

    /**
     * Builds userid@realm/resource from stored parameters and the static realm, the same shape
     * that parseSN splits.
     */
    public static String getCurrentUserJid(Context context){
        return ParamKey.getParam(context,ParamKey.USERIDKEY)+"@"+IotService.realm+"/"+ParamKey.getParam(context,ParamKey.RESOURCEKEY);
    }

    /**
     * The token and ids come from ParamKey on every call. If put throws, the partly filled object
     * is still returned.
     */
    public static JSONObject getAuth(Context context){
        JSONObject auth = null;
        try {
            auth = new JSONObject();
            auth.put("with","users");
            auth.put("userid",ParamKey.getParam(context,ParamKey.USERIDKEY));
            auth.put("realm",IotService.realm);
            auth.put("token",ParamKey.getParam(context,ParamKey.USERTOKENKEY));
            auth.put("resource",ParamKey.getParam(context,ParamKey.RESOURCEKEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return auth;

    }


    /**
     * Produces little-endian order, with the least significant byte at index 0. For example 1
     * gives 01 00 00 00 00 00 00 00.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }


    /**
     * Produces big-endian order, the opposite of longToByte. For example 0x1234 gives {0x12,
     * 0x34}.
     */
    public static byte[] short2Byte(short value){
        byte[] buf = new byte[2]; buf[0] = (byte)((value >> 8));
        buf[1] = (byte)(value); return buf;
    }

    /**
     * '&' is replaced first, so the ampersands introduced by the later entities are not escaped
     * again. For example a<b becomes a&lt;b. A null orgMsg throws NullPointerException.
     */
    public static String strSpecialMg(String orgMsg){
        return orgMsg.replaceAll("&","&amp;").replaceAll("\"","&quot;").replaceAll("'","&apos;").replaceAll("<","&lt;").replaceAll(">","&gt;");
    }



    // Decodes a hex string and splits every byte into four 2-bit values, high bits first
    public static byte[] hexStr2Str(String hexStr){
        // Only uppercase hex digits appear in str. Any other character makes indexOf return -1.
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        // Integer division drops a trailing odd character, so "1B2" decodes as "1B" only.
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++){
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }

        // Each byte gives four entries. For example "1B" is 27, binary 00 01 10 11, and becomes
        // {0, 1, 2, 3}.
        byte[] ret = new byte[bytes.length * 4];
        for(int i = 0;i < ret.length;i ++){
            ret[i] = (byte) ((bytes[i / 4] >> (6 - (i % 4) * 2)) & 0x3);
        }

        return ret;
    }


    /**
     * Writes "x,y" pairs joined by ';' with no trailing separator. A null or empty list gives "".
     */
    public static String getStrFromLocation(ArrayList<Position> areaLocation) {
        String locations = "";

        if (areaLocation != null && areaLocation.size() > 0) {
            for (int i = 0; i < areaLocation.size(); i++) {
                Position position = areaLocation.get(i);
                locations += position.x + "," + position.y;

                if (i < areaLocation.size() - 1) {
                    locations += ";";
                }
            }
        }

        return locations;
    }

    public static ArrayList<Position> getLocationsFromStr(String locationStr) {
        ArrayList<Position> locations = new ArrayList<>();
        if (!TextUtils.isEmpty(locationStr)) {
            String[] strArr = locationStr.split(";");
            for (String s : strArr) {
                if (!TextUtils.isEmpty(s)) {
                    // An empty segment, as from a doubled ';', is skipped. A segment without a
                    // comma throws ArrayIndexOutOfBoundsException, and a segment that is not a
                    // number throws NumberFormatException.
                    Position position = new Position(Float.valueOf(s.split(",")[0]), Float.valueOf(s.split(",")[1]));
                    locations.add(position);
                }
            }
        }
        return locations;
    }

    /**
     * The stored country code selects an IOTLB entry. Its country domain's USERS_HTTPS value is
     * used when it is non-empty. Otherwise the stored enter host is compared with the LB_China
     * value to pick one of two fixed hosts. The value is a bare host with no scheme.
     */
    public static String getPortalUrl(Context context){
        String Portal_COUNTRY ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).USERS_HTTPS)){
            Portal_COUNTRY = lb_country.getValue().getCountryDomain(context).USERS_HTTPS;
        }

        if(TextUtils.isEmpty(Portal_COUNTRY)){
            Portal_COUNTRY= IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))?"portal.iot-cloud.example":"portal-ww.iot-cloud.example";
        }
        return Portal_COUNTRY;
    }

    /**
     * Adds the scheme and the users path to the host from getPortalUrl.
     */
    public static String getUsersUrl(Context context){
        return "https://"+getPortalUrl(context)+"/api/users/user.do";
    }

    /**
     * Works the same way as getPortalUrl, using the lg_https field. The result is a host plus path
     * with no scheme.
     */
    public static String getLgUrl(Context context){
        String lg_COUNTRY ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).lg_https)){
            lg_COUNTRY = lb_country.getValue().getCountryDomain(context).lg_https;
        }

        if(TextUtils.isEmpty(lg_COUNTRY)){
            lg_COUNTRY= IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))?"portal.iot-cloud.example/api/lg":"portal-ww.iot-cloud.example/api/lg";
        }
        return lg_COUNTRY;
    }

    /**
     * Unlike getPortalUrl, this returns a full https URL. The scheme and path are added to the
     * country host here, while the fallback strings already contain them.
     */
    public static String getNeUrl(Context context){
        String notify_engineUrl ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).ne_https)){
            notify_engineUrl = "https://"+lb_country.getValue().getCountryDomain(context).ne_https+"/notify_engine.do";
        }

        if(TextUtils.isEmpty(notify_engineUrl)){
            notify_engineUrl= IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))?"https://portal.iot-cloud.example/api/ne/notify_engine.do":"https://portal-ww.iot-cloud.example/api/ne/notify_engine.do";
        }

        return notify_engineUrl;
    }

    /**
     * Works the same way as getLgUrl, using download_https.
     */
    public static String getDlUrl(Context context){
        String download_url ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).download_https)){
            download_url = lb_country.getValue().getCountryDomain(context).download_https;
        }

        if(TextUtils.isEmpty(download_url)){
            download_url= IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))?"portal.iot-cloud.example/api/ota":"portal-ww.iot-cloud.example/api/ota";
        }
         return download_url;
    }

    /**
     * Works the same way, using msg_mq. The fallback values carry a port number after the host.
     */
    public static String getMsgMqUrl(Context context){
        String mq_url ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).msg_mq)){
            mq_url = lb_country.getValue().getCountryDomain(context).msg_mq;
        }

        if(TextUtils.isEmpty(mq_url)){
            mq_url = IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))? "mq.iot-cloud.example:8883":"mq-ww.iot-cloud.example:8883";
        }

        return mq_url;
    }

    /**
     * Works the same way, using the lb field. The two fallbacks are plain host names.
     */
    public static String getLbUrl(Context context){
        String lb_url ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).lb)){
            lb_url = lb_country.getValue().getCountryDomain(context).lb;
        }

        if(TextUtils.isEmpty(lb_url)){
            lb_url = IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))? "lb.iot-cloud.example":"lbo.iot-cloud.example";
        }

        return lb_url;
    }

    /**
     * Works the same way, using AppServer_https. The result has no scheme.
     */
    public static String getAppSvrUrl(Context context){
        String app_svr_url ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).AppServer_https)){
            app_svr_url = lb_country.getValue().getCountryDomain(context).AppServer_https;
        }

        if(TextUtils.isEmpty(app_svr_url)){
            app_svr_url = IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))? "portal.iot-cloud.example/api/appsvr":"portal-ww.iot-cloud.example/api/appsvr";
        }

        return app_svr_url;
    }

    /**
     * The country host and the fallback host are both completed by the same line below, so either
     * one gets the scheme and the devmanager path.
     */
    public static String getIotUrl(Context context){
        String iot_host ="";
        IOTLB lb_country = IOTLB.getLbFromCountryCode(ParamKey.getParam(context,ParamKey.countryCode));
        if(lb_country!=null&&lb_country.getValue().getCountryDomain(context)!=null&&!TextUtils.isEmpty(lb_country.getValue().getCountryDomain(context).iot_https)){
            iot_host = lb_country.getValue().getCountryDomain(context).iot_https;
        }

        if(TextUtils.isEmpty(iot_host)){
            iot_host = IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))? "portal.iot-cloud.example/api/iot":"portal-ww.iot-cloud.example/api/iot";
        }

        iot_host = "https://"+iot_host+"/devmanager.do";

        return iot_host;
    }

    /**
     * Both this and getNengUrl add only a path to getPortalUrl's host.
     */
    public static String getPimUrl(Context context){
        return "https://"+getPortalUrl(context)+"/api/pim";
    }

    public static String getNengUrl(Context context){
        return "https://"+getPortalUrl(context)+"/api/neng";
    }

    /**
     * iotDeviceInfo must be non-null, because its fields are read directly.
     */
    public static JSONObject getRequest(String td,IOTDeviceInfo iotDeviceInfo,String cmdName,String type,String payLoad,Context context){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td",td);
            jsonObject.put("toId",iotDeviceInfo.sn);
            // The class from iotDeviceType is used when present. Otherwise mid is sent as the
            // target type.
            jsonObject.put("toType",(iotDeviceInfo.iotDeviceType!=null)?iotDeviceInfo.iotDeviceType.getCls():iotDeviceInfo.mid);
            jsonObject.put("toRes",iotDeviceInfo.resource);//事个资源
            jsonObject.put("cmdName",cmdName);
            jsonObject.put("payloadType",type);
            jsonObject.put("auth", DataParseUtil.getAuth(context));

            // With "j" the payload must be JSON object text and is embedded as an object. With "x"
            // it is sent as a string. With any other type no payload key is written. A
            // JSONException is printed and the envelope is returned without the keys not yet
            // added.
            if("j".equals(type)){
                JSONObject payLoadJson = new JSONObject(payLoad);
                jsonObject.put("payload",payLoadJson);
            }else if("x".equals(type)){
                // Double quotes become single quotes before the string is stored, so the "x"
                // payload carries no double quotes.
                payLoad= payLoad.replace("\"","'");
                jsonObject.put("payload",payLoad);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
