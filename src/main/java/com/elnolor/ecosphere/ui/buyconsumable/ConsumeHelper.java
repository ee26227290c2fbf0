/*
 * Asks the backend for purchase entries for one device id and returns them through a
 * ConsumableInterface callback. showBuyConsume builds a JSON body from the country and language
 * settings, sends it with IOTClient, and parses the reply's "data" field into Consumable objects
 * with Gson. The success callback fires only when the reply's code is 0. Parse errors and network
 * failures go to onConsumableFailure.
 */
package com.elnolor.ecosphere.ui.buyconsumable;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.common.IOTRequestHelper;
import com.elnolor.ecosphere.ui.bean.Consumable;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.NetRequest;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.utils.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeHelper {
	private static final String TAG = ConsumeHelper.class.getSimpleName();

	public static void showBuyConsume(Context context, String sid,
									  final ConsumableInterface consumableInterface) {
		try {

			JSONObject jobjParam = new JSONObject();
			// Country and language values come from IOTRequestHelper so that the reply matches the
			// app's current locale; defaultLang is sent as a second language setting.
			jobjParam.put("country", IOTRequestHelper.getCountry());
			jobjParam.put("cid", sid);
			jobjParam.put("lang", IOTRequestHelper.getLang());
			jobjParam.put("defaultLang", IOTRequestHelper.getDefaultLang());
			jobjParam.put("apptype", "ecosphere");
			NetRequest request = new NetRequest();
			request.setParam(jobjParam.toString());
			request.setPath("/api/pim/consumable/getPurchaseUrl");
			// The value passed to setTimeout is 30000.
			request.setTimeout(30000);
			IOTClient.getInstance(context).SendNetRequest(request,
					new IOTCommonListener<String>() {

						@Override
						public void onSuccess(String s) {
							Logger.i(TAG, "onSuccess: " + s);
							try {
								JSONObject jobj = new JSONObject(s);
								// A missing code reads as -1, so it is treated like any non-zero
								// code: no callback runs at all, not even onConsumableFailure.
								if (jobj.optInt("code", -1) == 0) {
									String data = jobj.optString("data");
									ArrayList<Consumable> buylist = null;
									// An empty or missing "data" field gives the callback null,
									// not an empty list.
									if (!TextUtils.isEmpty(data)) {
										Gson gson = new Gson();
										buylist = gson.fromJson(data, new TypeToken<ArrayList<Consumable>>() {
										}.getType());
									}
									if (consumableInterface != null) {
										consumableInterface.onConsumableSuccess(buylist);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (consumableInterface != null) {
									consumableInterface.onConsumableFailure();
								}
							}
						}

						@Override
						public void onFail(int i, String s) {
							Logger.e(TAG, "onFail i: " + i + " s: " + s);
							if (consumableInterface != null) {
								consumableInterface.onConsumableFailure();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface ConsumableInterface {
		public void onConsumableFailure();

		public void onConsumableSuccess(ArrayList<Consumable> consumable);
	}
}
