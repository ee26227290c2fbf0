package com.mivano.kenai.jbosh;

/**
 * A BOSH protocol error, such as an attribute value that does not parse.
 */
public class BOSHException extends Exception {

    public BOSHException(final String msg) {
        super(msg);
    }
}
