/*
 * Sends a JSON body by HTTPS POST and parses a JSON reply, doing the network work in AsyncTasks
 * off the main thread. The connection, its streams and the isOpen flag are fields shared by every
 * task. requestPrivateData runs open, send and receive in that order in one task, passes the
 * parsed reply to the listener on the main thread, and then closes. The separate open, send,
 * receive and close methods each start their own task and rely on AsyncTask's default serial
 * executor to run them in the order they were called.
 */
package com.elnolor.ecosphere.engine.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.elnolor.ecosphere.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonClient {
    /**
     * Used only by requestPrivateData, and null when the no-argument constructor was used.
     */
    private String urlStr;
    private URL url;
    private HttpsURLConnection urlCon;
    /**
     * Becomes true only after connect() succeeds and false again in closeConnection; while true,
     * openConnection does nothing.
     */
    private boolean isOpen = false;
    private OutputStream outputStream;
    private InputStream inputStream;
    private HttpJsonClientListener httpClientListener = null;
    private PrivateDataTask lastPrivateDataTask;
    public HttpJsonClient() {

    }
    public HttpJsonClient(String urlStr) {
        this.urlStr = urlStr;
    }
    /**
     * If a connection is already open, a different URL is ignored. Failures are only logged, and
     * neither the caller nor the listener hears of them.
     */
    private void openConnection(String urlStr) {
        if (isOpen) {
            LogUtil.w("hjy-http", "client has opened");
            return;
        }
        // Checks the host name with the platform's default verifier.
        HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };

        try {
            url = new URL(urlStr);

            // The URL must be https, because any other connection type fails this cast with an
            // exception that is not caught here.
            urlCon = (HttpsURLConnection) url.openConnection();
            urlCon.setHostnameVerifier(hv);
            urlCon.setRequestProperty("Content-Type", "application/json");
            urlCon.setRequestMethod("POST");
            urlCon.setUseCaches(false);
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);
            // Timeouts are in milliseconds: 10 s to connect and 50 s for each read.
            urlCon.setConnectTimeout(10 * 1000);
            urlCon.setReadTimeout(50 * 1000);
            urlCon.connect();

            LogUtil.i("hjy-http", "client open");
            isOpen = true;
        } catch (MalformedURLException ex) {
            LogUtil.e("hjy-http", getClass().getName() + " " + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            LogUtil.e("hjy-http", getClass().getName() + " " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    private void sendData(JSONObject jsonObject) {
        if (urlCon != null) {
            try {
                if (outputStream == null) {
                    LogUtil.i("hjy-http", "outputStream == null");
                } else {
                    LogUtil.i("hjy-http", "outputStream != null");
                }
                // The stream is fetched on every call; the null check above only logs.
                // setDoOutput(true) is what allows this for a POST.
                outputStream = urlCon.getOutputStream();
                outputStream.write(jsonObject.toString().getBytes("UTF-8"));
                outputStream.flush();
                LogUtil.i("hjy-http", "send data length:" + jsonObject.toString().length());
            } catch (IOException ex) {
                LogUtil.e("hjy-http", getClass().getName() + "  " + ex.getMessage());
                ex.printStackTrace();
                // Only a timeout reaches the listener; other I/O errors are only logged.
                if (ex instanceof SocketTimeoutException && httpClientListener != null) {
                    httpClientListener.onRequestTimeOut();
                }
            }
        } else {
            LogUtil.w("hjy-http", "null urlCon, can't send");
        }
    }
    @SuppressLint("NewApi")
    private JSONObject receviveData() {
        if (urlCon == null) {
            LogUtil.w("hjy-http", "null urlCon, can't reveive");
            return null;
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        try {
            // For an error status, getInputStream throws, the catch leaves data empty, and the
            // method returns null.
            inputStream = urlCon.getInputStream();
            LogUtil.i("hjy-http", "**************getInputStream**************");
            LogUtil.i("hjy-http", "----------after getInputStream------------");
            if (inputStream == null) {
                LogUtil.i("hjy-http", "inputStream=null");
            } else {
                LogUtil.i("hjy-http", "inputStream available:" + inputStream.available());
            }
            // Reads in 1024-byte chunks until -1, so a 2500-byte body arrives as 1024, 1024 and
            // 452 bytes.
            len = inputStream.read(buffer);
            while (len != -1) {
                data.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }

        } catch (IOException ex) {
            LogUtil.e("hjy-http", getClass().getName() + " " + ex.getMessage());
            ex.printStackTrace();
        }

        /** 2. 利用String的构造方法，将读出数据转换为String类型返回 **/
        String resultData = new String(data.toByteArray());
        LogUtil.i("hjy-http", "get data body:" + resultData);

        LogUtil.i("hjy-http", "resultData length:" + resultData.length());
        LogUtil.i("hjy-http", "resultData isEmpty:" + resultData.isEmpty());
        // An empty body returns null instead of a JSON object.
        if (resultData.isEmpty()) {
            LogUtil.w("hjy-http", "no resultData to receive");
            return null;
        }
        JSONObject jsonObject = null;
        /** 3. 将获得的String数据转换为JSON对象返回 **/
        try {
            jsonObject = new JSONObject(resultData);
            // A reply without a "result" key throws here after jsonObject is already assigned, so
            // the parsed object is still returned. The result value is only logged.
            if (jsonObject.getString("result").equals("ok")) {
                LogUtil.i("hjy-http", "get private data success");
            } else {
                LogUtil.w("hjy-http", "get private data fail");
            }
        } catch (JSONException ex) {
            LogUtil.e("hjy-http", getClass().getName() + "  " + ex.getMessage());
            ex.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * Closes both streams, then disconnects on a separate thread. The fields are reset at once, so
     * a new open can start while the old disconnect is still running.
     */
    private void closeConnection() {
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException ex) {
                LogUtil.e("hjy-http", getClass().getName() + " " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        else {
            LogUtil.w("hjy-http", "null outputStream, needn't close");
        }
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException ex) {
                LogUtil.e("hjy-http", getClass().getName() + " " + ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            LogUtil.w("hjy-http", "null inputStream, needn't close");
        }
        if (urlCon != null) {
            // Copied to a final local because the anonymous Runnable needs one and urlCon is
            // cleared just below.
            final HttpsURLConnection con = urlCon;
            // Keeps disconnect off the calling thread, which is the main thread when this is
            // reached from PrivateDataTask.onPostExecute.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    con.disconnect();
                    LogUtil.i("hjy-http", "client close");
                }
            }).start();
        } else {
            LogUtil.w("hjy-http", "null urlCon, needn't disconnect");
        }
        urlCon = null;
        isOpen = false;
    }

    public void open(String urlStr) {
        new ConnectTask().execute(urlStr);
    }

    public void send(JSONObject jsonObject) {
        new SendTask().execute(jsonObject);
    }

    /**
     * Always returns null at once; the ReceiveTask result reaches neither the caller nor the
     * listener.
     */
    public JSONObject receive() {
        new ReceiveTask().execute("");

        return null;
    }

    public void close() {
        new DisconnectTask().execute("");
    }
    /**
     * Returns false and starts nothing while the previous task is still pending or running; a task
     * counts as finished only after its onPostExecute. Call it on the main thread, as
     * AsyncTask.execute requires.
     */
    public boolean requestPrivateData(JSONObject jsonObject) {
        LogUtil.i("hjy-http", "sengding  jsonObject:" + jsonObject.toString());
        if (lastPrivateDataTask != null) {
            LogUtil.v("hjy-http", "lastPrivateDataTask.getStatus()=" + lastPrivateDataTask.getStatus().toString());
            if (lastPrivateDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                LogUtil.w("hjy-http", "you request too frequently");
                return false;
            }
        }
        lastPrivateDataTask = new PrivateDataTask();
        lastPrivateDataTask.execute(jsonObject);
        return true;
    }
    /**
     * Only one listener is kept, and registering replaces the previous one.
     */
    public void registerCilentListener(HttpJsonClientListener l) {
        httpClientListener = l;
    }
    public void unregisterCilentListener() {
        httpClientListener = null;
    }
    public boolean hasRegisterListener() {
        return httpClientListener != null;
    }
    public boolean isOpen() {
        return isOpen;
    }
    /**
     * Each single-step task runs one private method in the background; its result is not used.
     */
    private class ConnectTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            openConnection(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    private class SendTask extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... jsonObjects) {
            sendData(jsonObjects[0]);
            return "fail";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    private class ReceiveTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            return receviveData();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
        }
    }
    private class DisconnectTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            closeConnection();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    private class PrivateDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            // Order matters: send and receive both need the urlCon that openConnection sets.
            openConnection(urlStr);
            sendData(jsonObjects[0]);
            return receviveData();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Runs on the main thread. A registered listener receives null when
            // the body was empty or not JSON.
            if (httpClientListener != null) {
                httpClientListener.onResponse(jsonObject);
            }
            // Closing resets isOpen; without it, the next request's openConnection would return
            // early and reuse the spent connection.
            closeConnection();
            super.onPostExecute(jsonObject);
        }
    }
}
