/*
 * Posts a JSON body over HTTPS and reads back a JSON reply, doing all network work in AsyncTask
 * subclasses so callers on the main thread never block. The usual path is requestPrivateData: a
 * PrivateDataTask opens a connection to urlStr, writes the body and reads the reply in the
 * background, then on the main thread hands the result to the listener and tears the connection
 * down. The connection, its two streams and isOpen are shared by every task, so the lower-level
 * open, send, receive and close calls only work in that order on one connection.
 * lastPrivateDataTask keeps at most one request in flight, and connection failures reach the
 * listener as a timeout or failure callback.
 */
package com.elnolor.ecosphere.engine.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnolor.ecosphere.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsJsonClient {
    
    /**
     * Set by each sendData call and kept only so closeConnection can close it; it is nulled only
     * after a successful close.
     */
    private OutputStream outputStream;
    private InputStream inputStream;
    
    /**
     * True only after connect() has succeeded; openConnection returns early while it is set, so a
     * client must be closed before it can connect again.
     */
    private boolean isOpen;
    /**
     * Only the one-argument constructor sets this; with the no-argument constructor it stays null,
     * so each PrivateDataTask hits the empty check in openConnection, sends nothing and delivers
     * null to onResponse.
     */
    private String urlStr;
    private URL url;
    
    private HttpsURLConnection urlCon;
    private HttpsJsonClientListener httpClientListener;
    
    /**
     * Most recently started request; requestPrivateData reads its status to refuse a new request
     * until this one has finished.
     */
    private PrivateDataTask lastPrivateDataTask;
    
    
    public boolean hasRegisterListener(){
        return httpClientListener!=null;
    }
    
    public boolean isOpen(){
        return isOpen;
    }
    
    public HttpsJsonClient() {
    }
    
    public HttpsJsonClient(String urlStr) {
        this.urlStr = urlStr;
    }
    
    /**
     * Configures a POST with a JSON content type and connects at once; the outcome shows only
     * through isOpen, urlCon and, on an I/O failure, the listener.
     */
    private void openConnection(String url){
        if(isOpen){
            LogUtil.w("hjy-https", "client has opened");
            return ;
        }
        // The verifier read here is the current default, so setting it back below, both globally
        // and on urlCon, keeps that same verifier in force.
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        // installs a TLS context and hostname verifier as the defaults for all HTTPS connections
        try{
            SSLContext sc = SSLContext.getInstance("TLS");
            try {
                // Null key and trust managers make the context use the default managers of the
                // installed security providers; a KeyManagementException is only printed and
                // execution continues.
                sc.init(null, null, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        }catch(NoSuchAlgorithmException e){
           
            e.printStackTrace();
        }
        
        try {
            // TextUtils.isEmpty is true for null as well as "", so a missing address returns here
            // with isOpen still false and no listener callback.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = new URL(url);
            urlCon = (HttpsURLConnection) this.url.openConnection();
            
            urlCon.setHostnameVerifier(hv);
            
            urlCon.setRequestProperty("Content-Type", "application/json");
            urlCon.setRequestMethod("POST");
            
            urlCon.setUseCaches(false);
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);
            // Both values are milliseconds: 30 s to establish the connection, 60 s for each
            // blocking read of the reply.
            urlCon.setConnectTimeout(30000);
            urlCon.setReadTimeout(60000);
            
            // Connecting here makes DNS, TCP and TLS failures surface in this method rather than
            // later in sendData or receviveData.
            urlCon.connect();
            
            LogUtil.i("hjy-https", "client open");
            isOpen = true;
        } catch (MalformedURLException e) {
            LogUtil.e("hjy-https", this.getClass().getName()+" "+e.getMessage());
            e.printStackTrace();
            
        } catch (IOException e) {
            LogUtil.e("hjy-http", this.getClass().getName()+"  "+ e.getMessage());
            e.printStackTrace();
            // A connect timeout reaches onRequestTimeOut and any other I/O error reaches
            // onRequestFail with code 0 and an empty message; both run on the background thread of
            // whichever task called this, not on the main thread.
            if(e instanceof SocketTimeoutException){
                if(httpClientListener!=null){
                    httpClientListener.onRequestTimeOut();
                }
            }else{
                if(httpClientListener!=null){
                    httpClientListener.onRequestFail(0, "");
                }
            }
            
            
            LogUtil.e("hjy-https", this.getClass().getName()+" "+e.getMessage());
            e.printStackTrace();
        }
        
        
    }
    
    /**
     * Writes the JSON text as UTF-8 bytes to the connection; it opens nothing itself and only logs
     * a warning when no connection exists.
     */
    private void sendData(JSONObject data) {
        if (this.urlCon != null) {
            try {
                if(outputStream==null){
                    LogUtil.i("hjy-https", "outputStream == null");
                }else{
                    LogUtil.i("hjy-https", "outputStream != null");
                }
                // The stream is fetched anew on each call and stored so closeConnection can close
                // it later.
                outputStream = this.urlCon.getOutputStream();
                outputStream.write(data.toString().getBytes("UTF-8"));
                outputStream.flush();
                
                // The logged length counts characters of the JSON text, not bytes written:
                // {"a":"é"} logs 9 while 10 UTF-8 bytes are sent.
                LogUtil.i("hjy-https", "send data length:"+data.toString().length());
            } catch (IOException e) {
                LogUtil.e("hjy-https", this.getClass().getName()+ "  "+e.getMessage());
                e.printStackTrace();
               
            }
        }else{
            LogUtil.w("hjy-https", "null urlCon, can't send");
        }
    }
    
    @SuppressLint("NewApi")
    private JSONObject receviveData(){
        if(urlCon==null){
            LogUtil.w("hjy-https", "null urlCon, can't reveive");
            return null;
        }
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       byte[] buff = new byte[1024];
       int ch;
       try {
           // For an HTTP error status getInputStream throws, so the error body is not read and the
           // method falls through to the empty-body case.
           inputStream = urlCon.getInputStream();
           
           LogUtil.i("hjy-https", "**************getInputStream**************");
           LogUtil.i("hjy-https", "----------after getInputStream------------");
           if(inputStream==null){
               LogUtil.i("hjy-https", "inputStream=null");
           }else{
               // available() is only an estimate and is used for logging, not to size the read.
               LogUtil.i("hjy-https", "inputStream available:"+inputStream.available());
           }
           
           
           
           // Reads in 1024-byte chunks until end of stream; if a read fails partway, the bytes
           // gathered so far are still decoded and parsed below.
           while ((ch = inputStream.read(buff)) != -1 )
           {
               bos.write(buff, 0, ch);
           }
       } catch (IOException e) {
           LogUtil.e("hjy-https", this.getClass().getName() +" "+e.getMessage());
           e.printStackTrace();
       }
       
       JSONObject json = null;
       // Decodes with the platform default charset, which is UTF-8 on Android.
       String resultData = new String(bos.toByteArray());
       LogUtil.i("hjy-https", "get data body:"+resultData);
       LogUtil.i("hjy-https", "resultData length:"+resultData.length());
       LogUtil.i("hjy-https", "resultData isEmpty:"+resultData.isEmpty());
       if(resultData.isEmpty()){
           LogUtil.w("hjy-https", "no resultData to receive");
           return null;
       }
       
       try {
            json = new JSONObject(resultData);
            
            // optString gives "" for a missing result key, so such a reply logs a failure but is
            // still returned to the caller.
            if(json.optString("result").equals("ok")){
                LogUtil.i("hjy-https", "get private data success");
            }else{
                LogUtil.w("hjy-https", "get private data fail");
            }
            
            
        } catch (JSONException e) {
            LogUtil.e("hjy-https", this.getClass().getName() +"  "+e.getMessage());
            e.printStackTrace();
           
           
        } 
       
       return json;
    }
    /**
     * Releases both streams and the connection and resets isOpen so the next request reconnects;
     * each step is skipped with a warning when its resource is already null, so calling it twice
     * only logs warnings.
     */
    private void closeConnection(){
        if(outputStream!=null){
            try {
                outputStream.close();
                // The field is cleared only after a successful close; if close throws, the old
                // stream stays referenced.
                outputStream = null;
            } catch (IOException e) {
                LogUtil.e("hjy-https", this.getClass().getName() +" "+e.getMessage());
                e.printStackTrace();
            }
        }else{
            LogUtil.w("hjy-https", "null outputStream, needn't close");
        }
        if(inputStream!=null){
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                LogUtil.e("hjy-https", this.getClass().getName() +" "+e.getMessage());
                e.printStackTrace();
            }
        }else{
            LogUtil.w("hjy-https", "null inputStream, needn't close");
        }
        
       if(urlCon!=null){
           // Copied to a local because urlCon is nulled below before the thread runs; disconnect()
           // runs off the caller's thread because PrivateDataTask calls this from onPostExecute on
           // the main thread.
           final HttpsURLConnection con = urlCon;
           new Thread(new Runnable() {
            
            @Override
            public void run() {
                             
                con.disconnect();
                LogUtil.i("hjy-https", "client close");
                
            }
        }).start();
        
       }else{
           LogUtil.w("hjy-https", "null urlCon, needn't disconnect");
       }
       
       // State resets immediately, before the disconnect thread finishes, so a new openConnection
       // may start while the old connection is still shutting down.
       urlCon = null;
       isOpen = false;
    }
    
    
    
    /**
     * connect to http server
     */
    public void open(String url) {
        // Returns at once; openConnection runs on a background task, and success shows only later
        // through isOpen.
        new ConnectTask().execute(url);
    }

    /**
     * send user data to server , if you haven't connect , cannot send  data
     */
    public void send(JSONObject data) {
        // Posts its own task, so it depends on an earlier open having finished; on current Android
        // AsyncTask.execute runs tasks one at a time in submission order, which keeps open ahead
        // of send.
        new SendTask().execute(data);
    }
    /**
     * start receiving response data from server in the background
     * the data is not handed back; always returns null
     */
    public JSONObject receive() {
        // The input stream opened by ReceiveTask stays in inputStream until close releases it.
        new ReceiveTask().execute("");
        return null;
    }
    /**
     * disconnect to http server 
     */
    public void close() {
        // Runs closeConnection on a background task, which in turn starts a further thread for
        // disconnect().
        new DisconnectTask().execute("");
    }
    
    /**
     * send http reuqest and get the response data
     * the listener's method onResponse() gets the data, or null if getting it failed
     * returns false if the previous request hasn't finished yet
     * @param jsonObject
     */
    
    public boolean requestPrivateData(JSONObject jsonObject){
        // Calls toString on the argument, so a null jsonObject throws here before any task is
        // created.
        LogUtil.i("hjy-https", "sengding * jsonObject:"+jsonObject.toString());
        if (lastPrivateDataTask != null) {
            
            LogUtil.v("hjy-https", "lastPrivateDataTask.getStatus()="+lastPrivateDataTask.getStatus().toString());
            // PENDING or RUNNING refuses the call; AsyncTask marks a task FINISHED only after
            // onPostExecute, so by then the previous connection has already been closed.
            if (lastPrivateDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                LogUtil.w("hjy-https", "you request too frequently");
                return false;
            }

        }
        lastPrivateDataTask = new PrivateDataTask();
        // AsyncTask.execute must be called from the main thread, so this method must be as well.
        lastPrivateDataTask.execute(jsonObject);
        return true;
        
       
    }
    
    /**
     * register a listener to the http client
     * you will get the http response data  in onResponse()
     * if the connection fails, the method onRequestTimeOut() or onRequestFail() will be called
     * @param listener
     */
    public void registerCilentListener(HttpsJsonClientListener listener){
        this.httpClientListener = listener;
    }
    
    /**
     * unregiter the HttpClientListener from HttpClient
     */
    public void unregisterCilentListener(){
        this.httpClientListener = null;
    }
    
    private class PrivateDataTask extends AsyncTask<JSONObject, Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
           
            // Always connects to urlStr from the constructor, not to any address passed to open().
            HttpsJsonClient.this.openConnection(urlStr);
            // If openConnection failed, sendData and receviveData each find urlCon null, so the
            // listener receives null.
            HttpsJsonClient.this.sendData(params[0]);
          return  HttpsJsonClient.this.receviveData();
        }

    
        @Override
        protected void onPostExecute(JSONObject result) {
            if (HttpsJsonClient.this.httpClientListener != null) {
                // Runs on the main thread; result is null when connecting, reading or parsing
                // failed.
                HttpsJsonClient.this.httpClientListener.onResponse(result);
            }
            // Closing after the listener call resets isOpen, so every request opens a fresh
            // connection.
            HttpsJsonClient.this.closeConnection();
            super.onPostExecute(result);
        }
        
    }
    /**
     * Lets callers connect without sending; its result is always null and its onPostExecute does
     * nothing.
     */
    private class ConnectTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            HttpsJsonClient.this.openConnection(params[0]);
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
        }
        
    }
    
    private class SendTask extends AsyncTask<JSONObject, Void, String>{

        @Override
        protected String doInBackground(JSONObject... params) {
            HttpsJsonClient.this.sendData(params[0]);
            return "fail";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }
    
    /**
     * Reads the reply for a connection set up through open and send; its result is not passed
     * anywhere.
     */
    private class ReceiveTask extends AsyncTask<String, Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(String... params) {
        
            return HttpsJsonClient.this.receviveData();
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
            
            
           
            super.onPostExecute(result);
          
        }
    }
    
    private class DisconnectTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
           // Here closeConnection itself already runs in the background.
           HttpsJsonClient.this.closeConnection();
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            
           
        }
    }
}
