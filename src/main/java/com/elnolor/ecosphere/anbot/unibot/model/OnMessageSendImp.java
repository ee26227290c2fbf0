/*
 * Callback for sending a formatted message with its argument values.
 */
package com.elnolor.ecosphere.anbot.unibot.model;

public interface OnMessageSendImp {
    void sendMessage(String message, Object... args);
}
