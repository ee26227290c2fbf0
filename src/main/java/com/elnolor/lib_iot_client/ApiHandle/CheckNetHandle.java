/*
 * Runs two network checks on AsyncTask worker threads and reports each result on the main thread.
 * GetIPByHost resolves a host name and returns JSON text that maps the name to its address.
 * CheckServerConnection tests whether a TCP connection to a host and port can be opened. Neither
 * method throws to the caller; failures are only printed and are shown as an empty JSON object or
 * false.
 */
package com.elnolor.lib_iot_client.ApiHandle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.elnolor.lib_iot_client.APIHandle;
import com.elnolor.lib_iot_client.IsOnLineListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class CheckNetHandle extends APIHandle {

    public CheckNetHandle(Context context) {
        super(context);
    }

    /**
     * 获取ip地址
     *
     * @param adresses
     */
    @SuppressLint("StaticFieldLeak")
    public void GetIPByHost(final String adresses, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // The same object is filled in doInBackground and read in onPostExecute, so the task's
        // return value is not needed to carry the result.
        final JSONObject jsonObject = new JSONObject();
        AsyncTask<Void, Integer, String> getIPTask = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    InetAddress netAdress = InetAddress.getByName(adresses);
                    String t = netAdress.toString();
                    if (t != null && t.contains("/")) {

                        jsonObject.put(adresses,t.split("/")[1]);
                    }

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is left in jsonObject; on a failed lookup that object stays empty and
                // the listener receives "{}".
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                ecoRobotResponseListener.onResult(jsonObject.toString());
            }
        };
        // AsyncTask.execute uses the default serial executor, so this lookup waits behind any
        // other AsyncTask already queued in the process.
        getIPTask.execute();
    }


    @SuppressLint("StaticFieldLeak")
    public void CheckServerConnection(final String hostname, final int port, final IsOnLineListener isOnLineListener) {
        AsyncTask<Void, Integer, Boolean> checkNetTask = new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isReachable = false;

                Socket socket = null;

                try {
                    // The constructor both resolves the host and connects. Reaching the next line
                    // therefore means a TCP connection was made, and any lookup or connect
                    // exception leaves the result false.
                    socket = new Socket(hostname, port);
                    isReachable = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The socket only proves reachability, so it is closed straight away. A
                    // failure to close is printed and does not change the result.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return isReachable;
            }

            @Override
            protected void onPostExecute(Boolean isreachable) {
                // This runs on the main thread, so the listener may touch the UI directly.
                isOnLineListener.isOnLine(isreachable);
            }
        };
        checkNetTask.execute();
    }


}
