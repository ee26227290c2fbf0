/*
 * Posts a JSON body over HTTPS and reads a JSON reply with the same task-based flow as
 * HttpsJsonClient: requestPrivateData runs a PrivateDataTask that opens a connection to urlStr,
 * writes the body and reads the reply off the main thread, then passes the result to the listener
 * and closes the connection. Unlike that class, it leaves whatever default SSL socket factory is
 * already installed, uses shorter timeouts, and never calls the listener on connection failure, so
 * a failure appears only as onResponse(null). The shared streams, connection and isOpen flag carry
 * the same call order: open, send, receive, close.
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
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsJsonClientBackUp {
    
    private OutputStream outputStream;
    private InputStream inputStream;
    
    private boolean isOpen;
    private String urlStr;
    private URL url;
    
    private HttpsURLConnection urlCon;
    private HttpsJsonClientListener httpClientListener;
    
    private PrivateDataTask lastPrivateDataTask;
    
    
    public boolean hasRegisterListener(){
        return httpClientListener!=null;
    }
    
    public boolean isOpen(){
        return isOpen;
    }
    
    public HttpsJsonClientBackUp() {
    }
    
    public HttpsJsonClientBackUp(String urlStr) {
        this.urlStr = urlStr;
    }
    
    
    /**
     * There is no empty-address check here; a malformed address throws MalformedURLException,
     * which is only logged, leaving isOpen false.
     */
    private void openConnection(String url){
        if(isOpen){
            LogUtil.w("hjy-https", "client has opened");
            return ;
        }
        try {
            this.url = new URL(url);
            urlCon = (HttpsURLConnection) this.url.openConnection();
            // This verifier looks up the default verifier on each check, so any later change to
            // the global default applies to this connection too.
            HostnameVerifier hv = new HostnameVerifier() {
                
                @Override
                public boolean verify(String arg0, SSLSession arg1) {
                   return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
                }
            };
            
            urlCon.setHostnameVerifier(hv);
            
            urlCon.setRequestProperty("Content-Type", "application/json");
            urlCon.setRequestMethod("POST");
            
            urlCon.setUseCaches(false);
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);
            // 10 s to connect and 30 s per read, shorter than HttpsJsonClient's 30 s and 60 s.
            urlCon.setConnectTimeout(10000);
            urlCon.setReadTimeout(30000);
            
            urlCon.connect();
            
            LogUtil.i("hjy-https", "client open");
            isOpen = true;
        } catch (MalformedURLException e) {
            LogUtil.e("hjy-https", this.getClass().getName()+" "+e.getMessage());
            e.printStackTrace();
            
        } catch (IOException e) {
            LogUtil.e("hjy-https", this.getClass().getName()+" "+e.getMessage());
            e.printStackTrace();
        }
        
    }
    
    /**
     * Writes the JSON text as UTF-8; the stored stream is replaced on each call and closed later
     * by closeConnection.
     */
    private void sendData(JSONObject data) {
        if (this.urlCon != null) {
            try {
                if(outputStream==null){
                    LogUtil.i("hjy-https", "outputStream == null");
                }else{
                    LogUtil.i("hjy-https", "outputStream != null");
                }
                outputStream = this.urlCon.getOutputStream();
                outputStream.write(data.toString().getBytes("UTF-8"));
                outputStream.flush();
              
                // Counts characters, not bytes, so non-ASCII text logs fewer than were sent.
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
           // An HTTP error status makes getInputStream throw, so the error body is skipped and the
           // empty-body case below returns null.
           inputStream = urlCon.getInputStream();
           
           LogUtil.i("hjy-https", "**************getInputStream**************");
           LogUtil.i("hjy-https", "----------after getInputStream------------");
           if(inputStream==null){
               LogUtil.i("hjy-https", "inputStream=null");
           }else{
               LogUtil.i("hjy-https", "inputStream available:"+inputStream.available());
           }
           
           
           
           // Reads in 1024-byte chunks; bytes read before a failed read are still parsed.
           while ((ch = inputStream.read(buff)) != -1 )
           {
               bos.write(buff, 0, ch);
           }
       } catch (IOException e) {
           LogUtil.e("hjy-https", this.getClass().getName() +" "+e.getMessage());
           e.printStackTrace();
       }
       
       JSONObject json = null;
       // Uses the platform default charset, UTF-8 on Android.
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
            
            // getString throws when result is missing, but json is already assigned by then, so
            // the catch still lets the parsed object be returned.
            if(json.getString("result").equals("ok")){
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
     * Closes both streams, disconnects, and resets isOpen so the next request reconnects; a null
     * resource only logs a warning.
     */
    private void closeConnection(){
        if(outputStream!=null){
            try {
                outputStream.close();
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
           // Local copy because urlCon is nulled below before the thread runs; disconnect() stays
           // off the main thread, where PrivateDataTask's onPostExecute calls this.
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
       
       // Reset happens before the disconnect thread finishes, so a new connection may open while
       // the old one is still closing.
       urlCon = null;
       isOpen = false;
    }
    
    
    
    /**
     * connect to http server
     */
    public void open(String url) {
        // Returns at once; success shows only later through isOpen.
        new ConnectTask().execute(url);
    }

    /**
     * send user data to server , if you haven't connect , cannot send  data
     */
    public void send(JSONObject data) {
        new SendTask().execute(data);
    }
    /**
     * start receiving response data from server in the background
     * the data is not handed back; always returns null
     */
    public JSONObject receive() {
        // The stream ReceiveTask opens stays in inputStream until close releases it.
        new ReceiveTask().execute("");
        return null;
    }
    /**
     * disconnect to http server 
     */
    public void close() {
        new DisconnectTask().execute("");
    }
    
    /**
     * send http reuqest and get the response data
     * the listener's method onResponse() gets the data, or null if getting it failed
     * returns false if the previous request hasn't finished yet
     * @param jsonObject
     */
    
    public boolean requestPrivateData(JSONObject jsonObject){
        // A null argument throws here before any task is created.
        LogUtil.i("hjy-https", "sengding  jsonObject:"+jsonObject.toString());
        if (lastPrivateDataTask != null) {
            
            LogUtil.v("hjy-https", "lastPrivateDataTask.getStatus()="+lastPrivateDataTask.getStatus().toString());
            // A task becomes FINISHED only after its onPostExecute, so the previous connection is
            // already closed when a new request is allowed.
            if (lastPrivateDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                LogUtil.w("hjy-https", "you request too frequently");
                return false;
            }

        }
        lastPrivateDataTask = new PrivateDataTask();
        lastPrivateDataTask.execute(jsonObject);
        return true;
        
       
    }
    
    /**
     * register a listener to the http client
     * you will get the http response data  in onResponse()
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
           
            // Uses the constructor's urlStr; after a failed connect, the send and read each find
            // urlCon null.
            HttpsJsonClientBackUp.this.openConnection(urlStr);
            HttpsJsonClientBackUp.this.sendData(params[0]);
          return  HttpsJsonClientBackUp.this.receviveData();
        }

    
        @Override
        protected void onPostExecute(JSONObject result) {
            if (HttpsJsonClientBackUp.this.httpClientListener != null) {
                // Runs on the main thread; result is null whenever connecting, reading or parsing
                // failed, since no failure callback is made.
                HttpsJsonClientBackUp.this.httpClientListener.onResponse(result);
            }
            // Closing resets isOpen, so each request opens a fresh connection.
            HttpsJsonClientBackUp.this.closeConnection();
            super.onPostExecute(result);
        }
        
    }
    private class ConnectTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            HttpsJsonClientBackUp.this.openConnection(params[0]);
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
        }
        
    }
    
    private class SendTask extends AsyncTask<JSONObject, Void, String>{

        @Override
        protected String doInBackground(JSONObject... params) {
            HttpsJsonClientBackUp.this.sendData(params[0]);
            return "fail";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }
    
    private class ReceiveTask extends AsyncTask<String, Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(String... params) {
        
            return HttpsJsonClientBackUp.this.receviveData();
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
            
            
           
            super.onPostExecute(result);
          
        }
    }
    
    private class DisconnectTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
           // closeConnection runs in the background here.
           HttpsJsonClientBackUp.this.closeConnection();
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            
           
        }
    }
}
