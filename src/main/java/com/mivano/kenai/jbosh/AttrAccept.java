/*
 * Keeps the encodings listed in an attribute value and answers, ignoring case, whether a given
 * encoding is among them.
 */
package com.mivano.kenai.jbosh;

final class AttrAccept extends AbstractAttr<String> {

    private final String[] encodings;

    private AttrAccept(final String attr) {
        super(attr);

        // A run of spaces or commas is one separator, so "gzip, deflate" gives gzip and deflate.
        encodings = attr.split("[\\s,]+");
    }

    static AttrAccept createFromString(final String val) throws BOSHException {
        if (val == null) return null;
        return new AttrAccept(val);
    }

    boolean isAccepted(final String encoding) {
        for (String enc : encodings) {
            if (enc.equalsIgnoreCase(encoding))
                return true;
        }
        return false;
    }
}
