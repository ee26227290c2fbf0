/*
 * Stand-in for com.novell.sasl.client.ExternalSaslClient (the asmack copy of the Novell SASL client,
 * not served by any registry here): hands on to the JDK's own EXTERNAL SASL client.
 */
package com.novell.sasl.client;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public class ExternalSaslClient {

    public static SaslClient getClient(String authorizationId, String protocol, String serverName,
                                       Map<String, ?> props, CallbackHandler cbh) throws SaslException {
        return Sasl.createSaslClient(new String[]{"EXTERNAL"}, authorizationId, protocol, serverName, props, cbh);
    }
}
