/*
 * Builds a SASL client for the first mechanism in the caller's list that it supports, out of
 * PLAIN, DIGEST-MD5 and EXTERNAL, and reports those three names as its mechanisms.
 */
package com.mivano.de.measite.smack;

import com.novell.sasl.client.DigestMD5SaslClient;
import com.novell.sasl.client.ExternalSaslClient;
import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;
import org.apache.qpid.management.common.sasl.PlainSaslClient;

import java.util.Map;

public class SaslClientFactory implements javax.security.sasl.SaslClientFactory {
	@Override
	public SaslClient createSaslClient(String[] mechanisms, String authorizationId,
                                       String protocol, String serverName, Map<String, ?> props,
                                       CallbackHandler cbh) throws SaslException {

	    // The caller's order decides. For {"SCRAM-SHA-1","DIGEST-MD5","PLAIN"}, the first entry is
	    // skipped and DIGEST-MD5 is returned, so PLAIN is never reached. Matching is
	    // case-sensitive.
	    for (String mech : mechanisms) {
	    	if ("PLAIN".equals(mech)) {
				return new PlainSaslClient(authorizationId, cbh);
			} else
			if ("DIGEST-MD5".equals(mech)) {
	    		return DigestMD5SaslClient.getClient(authorizationId, protocol, serverName,
						props, cbh);
			} else
			if ("EXTERNAL".equals(mech)) {
	    		return ExternalSaslClient.getClient(authorizationId, protocol, serverName,
						props, cbh);
			}
	    }
	    // Reached when no requested mechanism matches, including an empty array.
	    return null;
	}

	@Override
	public String[] getMechanismNames(Map<String, ?> props) {
	    return new String[]{"PLAIN", "DIGEST-MD5", "EXTERNAL"};
	}
}
