/*
 * Stand-in for com.novell.sasl.client.DigestMD5SaslClient (the asmack copy of the Novell SASL client,
 * not served by any registry here): hands on to the JDK's own DIGEST-MD5 SASL client.
 */
package com.novell.sasl.client;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public class DigestMD5SaslClient {

    public static SaslClient getClient(String authorizationId, String protocol, String serverName,
                                       Map<String, ?> props, CallbackHandler cbh) throws SaslException {
        return Sasl.createSaslClient(new String[]{"DIGEST-MD5"}, authorizationId, protocol, serverName, props, cbh);
    }
}
