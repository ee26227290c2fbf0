/*
 * Wraps one Paho MqttAsyncClient for the whole app. initClient builds the client and its options,
 * and must run before connect; calling it again drops the old client first. Subscriptions are
 * stored in a map that survives disconnects, and the connectComplete callback replays them,
 * because every connect starts a clean session. Connection progress reaches connectCallBack as
 * connecting, connected or unLogin, and the static debugListener sees the text of every message
 * sent or received.
 */
package com.elnolor.lib_iot_client.util;

import android.content.Context;

import com.elnolor.lib_iot_client.Constants;
import com.elnolor.lib_iot_client.IOTClientStatusListener;
import com.elnolor.lib_iot_client.UnLoginType;
import com.elnolor.lib_iot_client.interfaces_private.RmsgDebugListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one MQTT connection of the app (reports of the MQ robots). Subscriptions are remembered and
 * made again after each (re)connect, so they may be asked for before the connection is up. A
 * message goes to the listener of its subscription, and only when none matches to the listener
 * set by setMqttMessageListener.
 */
public class MqttTool implements IMqttTool {
    private static final String TAG = Constants.TAG_MqttTool;
    /**
     * Created lazily; getInstance is synchronized, so two first calls still share one object.
     */
    private static MqttTool instance;
    /**
     * Static and public, so it is shared by every caller; publish and messageArrived echo the
     * payload text to it.
     */
    public static RmsgDebugListener debugListener;

    private MqttAsyncClient client;
    private MqttConnectOptions options;
    private IOTClientStatusListener connectCallBack;
    private IMqttMessageListener globalListener;
    /**
     * Maps each topic to {qos as Integer, message listener or null}. Insertion order fixes the
     * order of resubscribe, and subscribing to the same topic again replaces its entry.
     */
    private final Map<String, Object[]> subscriptions = new LinkedHashMap<>();

    public static synchronized MqttTool getInstance() {
        if (instance == null) {
            instance = new MqttTool();
        }
        return instance;
    }

    public static MqttTool getInstance(Context context) {
        return getInstance();
    }

    /**
     * The callers pass (url, "uid@ecouser/resource", "uid@ecouser", token): the client id, the
     * user name and the password, in that order.
     */
    @Override
    public synchronized MqttTool initClient(String url, String clientId, String userName, String password) {
        // The old client is disconnected and closed first; the subscriptions survive because
        // disconnect keeps the map.
        disconnect();
        try {
            client = new MqttAsyncClient(url, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            SLog.e(TAG, "initClient " + e);
            // With client left null, connect returns at once and publish and unsubscribe throw
            // until a later initClient succeeds.
            client = null;
            return this;
        }
        options = new MqttConnectOptions();
        options.setUserName(userName);
        options.setPassword(password == null ? new char[0] : password.toCharArray());
        // The broker forgets subscriptions on each connect, which is why connectComplete replays
        // them from the map.
        options.setCleanSession(true);
        // Paho reconnects by itself after a drop: connectionLost reports connecting, and
        // connectComplete reports connected once the link is back.
        options.setAutomaticReconnect(true);
        options.setKeepAliveInterval(60);
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                SLog.i(TAG, "connectComplete " + serverURI + " reconnect=" + reconnect);
                // Runs after both the first connect and every reconnect.
                resubscribe();
                if (connectCallBack != null) {
                    connectCallBack.connected();
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                SLog.i(TAG, "connectionLost " + cause);
                if (connectCallBack != null) {
                    connectCallBack.connecting();
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                if (debugListener != null) {
                    debugListener.onReceive("[" + topic + "]  " + new String(message.getPayload()));
                }
                if (globalListener != null) {
                    globalListener.messageArrived(topic, message);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        return this;
    }

    @Override
    public MqttTool setConnectCallBack(IOTClientStatusListener iotClientStatusListener) {
        this.connectCallBack = iotClientStatusListener;
        return this;
    }

    @Override
    public synchronized MqttTool connect(final IMqttActionListener iMqttActionListener) {
        // Does nothing, and does not call the listener, when there is no client or it is already
        // connected.
        if (client == null || client.isConnected()) {
            return this;
        }
        if (connectCallBack != null) {
            connectCallBack.connecting();
        }
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (iMqttActionListener != null) {
                        iMqttActionListener.onSuccess(asyncActionToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    SLog.i(TAG, "connect fail " + exception);
                    // Exceptions that are not MqttException count as code -1, and so as
                    // RECONNECT_FAIL; only failed authentication or not-authorized give AUTH_FAIL.
                    int code = exception instanceof MqttException ? ((MqttException) exception).getReasonCode() : -1;
                    if (connectCallBack != null) {
                        connectCallBack.unLogin(code == MqttException.REASON_CODE_FAILED_AUTHENTICATION
                                || code == MqttException.REASON_CODE_NOT_AUTHORIZED ? UnLoginType.AUTH_FAIL : UnLoginType.RECONNECT_FAIL);
                    }
                    if (iMqttActionListener != null) {
                        iMqttActionListener.onFailure(asyncActionToken, exception);
                    }
                }
            });
        } catch (MqttException e) {
            // A synchronous failure reaches the caller's listener with a null token;
            // connectCallBack got only connecting above, not unLogin.
            SLog.e(TAG, "connect " + e);
            if (iMqttActionListener != null) {
                iMqttActionListener.onFailure(null, e);
            }
        }
        return this;
    }

    /**
     * A failure on one topic is logged and the remaining topics are still subscribed. Entries
     * without a listener subscribe without one, so their messages reach the global listener.
     */
    private synchronized void resubscribe() {
        for (Map.Entry<String, Object[]> e : subscriptions.entrySet()) {
            try {
                client.subscribe(e.getKey(), (Integer) e.getValue()[0], null, null, (IMqttMessageListener) e.getValue()[1]);
            } catch (MqttException ex) {
                SLog.e(TAG, "subscribe " + e.getKey() + " " + ex);
            }
        }
    }

    /**
     * Lets publish and unsubscribe throw REASON_CODE_CLIENT_NOT_CONNECTED while offline instead of
     * queueing.
     */
    private MqttAsyncClient connectedClient() throws MqttException {
        if (client == null || !client.isConnected()) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        return client;
    }

    @Override
    public void publish(String mSendtopic, byte[] data, int qos, boolean retain, IMqttActionListener iMqttActionListener) throws MqttException {
        // The echo comes before the connection check, so a publish that then throws still shows as
        // sent.
        if (debugListener != null) {
            debugListener.onSend("[" + mSendtopic + "]  " + new String(data));
        }
        connectedClient().publish(mSendtopic, data, qos, retain, null, iMqttActionListener);
    }

    @Override
    public synchronized void subscribe(String mRecvtopic, int qos, IMqttActionListener iMqttActionListener, IMqttMessageListener iMqttMessageListener) throws MqttException {
        subscribe(new String[]{mRecvtopic}, new int[]{qos}, iMqttActionListener, new IMqttMessageListener[]{iMqttMessageListener});
    }

    /**
     * Remembered at once; sent now when connected, else on the next connect (the action
     * listener then hears nothing).
     */
    @Override
    public synchronized void subscribe(String[] fullNames, int[] qos, IMqttActionListener iMqttActionListener, IMqttMessageListener[] callback) throws MqttException {
        for (int i = 0; i < fullNames.length; i++) {
            // The arrays are read by index in step, so qos, and callback when it is not null, must
            // be at least as long as fullNames.
            subscriptions.put(fullNames[i], new Object[]{qos[i], callback == null ? null : callback[i]});
        }
        if (client != null && client.isConnected()) {
            client.subscribe(fullNames, qos, null, iMqttActionListener, callback);
        }
    }

    @Override
    public synchronized void unsubscribe(String fullName) throws MqttException {
        unsubscribe(new String[]{fullName}, null);
    }

    @Override
    public synchronized void unsubscribe(String[] fullNames, IMqttActionListener iMqttActionListener) throws MqttException {
        for (String name : fullNames) {
            // The topics are forgotten before the connection check, so even when the call throws
            // offline they are gone from resubscribe.
            subscriptions.remove(name);
        }
        connectedClient().unsubscribe(fullNames, null, iMqttActionListener);
    }

    @Override
    public void setMqttMessageListener(IMqttMessageListener iMqttMessageListener) {
        // Used in messageArrived only for messages that no subscription listener took.
        this.globalListener = iMqttMessageListener;
    }

    @Override
    public void setRmsgDebugListener(RmsgDebugListener rmsgDebugListener) {
        debugListener = rmsgDebugListener;
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Closes the connection; the remembered subscriptions stay for the next connect.
     */
    @Override
    public synchronized void disconnect() {
        if (client == null) {
            return;
        }
        final MqttAsyncClient old = client;
        // client is cleared before closing, so a failing close still leaves no client behind and
        // later calls see null.
        client = null;
        try {
            if (old.isConnected()) {
                // Waits 0 ms for work in progress and at most 1000 ms for the disconnect itself;
                // connectCallBack is not notified.
                old.disconnectForcibly(0, 1000);
            }
            old.close();
        } catch (MqttException e) {
            SLog.i(TAG, "disconnect " + e);
        }
    }
}
