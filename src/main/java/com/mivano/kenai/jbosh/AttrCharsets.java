/*
 * Splits an attribute value into charset names and answers, ignoring case, whether a given charset
 * is listed.
 */
package com.mivano.kenai.jbosh;

final class AttrCharsets extends AbstractAttr<String> {

    private final String[] charsets;

    private AttrCharsets(final String attr) {
        super(attr);

        // Only spaces separate entries, so "utf-8,latin1" stays a single entry.
        charsets = attr.split("\\ +");
    }

    static AttrCharsets createFromString(final String val) {
        if (val == null) return null;
        return new AttrCharsets(val);
    }

    boolean isAccepted(final String charset) {
        for (String enc : charsets) {
            if (enc.equalsIgnoreCase(charset))
                return true;
        }
        return false;
    }
}
