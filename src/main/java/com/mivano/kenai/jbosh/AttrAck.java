/*
 * Wraps an attribute value as a string attribute; a null value gives null instead of an object.
 */
package com.mivano.kenai.jbosh;

final class AttrAck extends AbstractAttr<String> {

    private AttrAck(final String attr) throws BOSHException {
        super(attr);
    }

    static AttrAck createFromString(final String val) throws BOSHException {
        if (val == null) return null;
        return new AttrAck(val);
    }

}
