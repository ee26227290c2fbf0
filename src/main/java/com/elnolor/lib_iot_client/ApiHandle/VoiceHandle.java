/*
 * Asks the PIM server for the voice packs that match a device model and the current language, and
 * returns them as Voice objects. The request is a JSON POST through NetRequestUtil. The reply's
 * "code" decides success, and the "voices" array is mapped to Voice[] with a Gson instance the
 * handle holds and reuses.
 */
package com.elnolor.lib_iot_client.ApiHandle;

import android.content.Context;

import com.android.volley.Request;
import com.elnolor.lib_iot_client.APIHandle;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Language;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音播报处理
 */
public class VoiceHandle extends APIHandle {

    public VoiceHandle(Context context) {
        super(context);
    }
    /**
     * Created once per handle and reused by every GetVoice reply.
     */
    Gson gson = new Gson();

    public void GetVoice(String mid,Language curLanguage, final EcoRobotResponseListener<Voice[]> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            jsonObject.put("voiceLang", curLanguage.getLanguageCode());
            jsonObject.put("mid",mid);
            // Unlike the PM25Handle requests, this URL has no scheme added here, so getPimUrl must
            // return a value that already forms a full URL.
            NetRequestUtil.getInstance(context).addCommJSONRequest(Request.Method.POST,DataParseUtil.getPimUrl(context)+"/voice/get",
                    jsonObject,30000,0,"", JSONObject.class,new IOTCommonListener<JSONObject>() {

                @Override
                public void onSuccess(JSONObject object) {
                    // optInt gives 0 when "code" is missing, so a reply with no code is treated as
                    // success.
                    int code = object.optInt("code");
                    if(code == 0){
                        // When "voices" is missing, optString gives an empty string, Gson turns
                        // that into null, and onResult then receives null rather than an empty
                        // array.
                        Voice[] message = gson.fromJson(object.optString("voices"), Voice[].class);
                        ecoRobotResponseListener.onResult(message);
                    }else {
                        // Server-side errors pass the server's code with null tips, so callers
                        // must not assume the message is set.
                        ecoRobotResponseListener.onErr(code,null);
                    }
                }

                @Override
                public void onFail(int errorCode, String tips) {
                    ecoRobotResponseListener.onErr(errorCode,tips);
                }
            });
        } catch (JSONException e) {
            // If building the request body fails, the error is only printed, no request is sent,
            // and the listener is never called.
            e.printStackTrace();
        }
    }

}
