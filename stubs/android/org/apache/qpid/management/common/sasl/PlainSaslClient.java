/*
 * Stand-in for org.apache.qpid.management.common.sasl.PlainSaslClient (the asmack copy of Qpid's
 * PLAIN client, not served by any registry here): hands on to the JDK's own PLAIN SASL client,
 * which reads the name and password from the callback handler.
 */
package org.apache.qpid.management.common.sasl;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public class PlainSaslClient implements SaslClient {

    private final SaslClient delegate;

    public PlainSaslClient(String authorizationId, CallbackHandler cbh) throws SaslException {
        delegate = Sasl.createSaslClient(new String[]{"PLAIN"}, authorizationId, "xmpp", null, null, cbh);
        if (delegate == null) {
            throw new SaslException("no PLAIN SASL client");
        }
    }

    @Override
    public String getMechanismName() {
        return delegate.getMechanismName();
    }

    @Override
    public boolean hasInitialResponse() {
        return delegate.hasInitialResponse();
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        return delegate.evaluateChallenge(challenge);
    }

    @Override
    public boolean isComplete() {
        return delegate.isComplete();
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        return delegate.unwrap(incoming, offset, len);
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        return delegate.wrap(outgoing, offset, len);
    }

    @Override
    public Object getNegotiatedProperty(String propName) {
        return delegate.getNegotiatedProperty(propName);
    }

    @Override
    public void dispose() throws SaslException {
        delegate.dispose();
    }
}
