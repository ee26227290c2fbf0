package com.mivano.kenai.jbosh;

/**
 * Base of the BOSH attribute values: holds the value as given.
 */
abstract class AbstractAttr<T> {

    private final T value;

    protected AbstractAttr(final T value) {
        this.value = value;
    }

    final T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
