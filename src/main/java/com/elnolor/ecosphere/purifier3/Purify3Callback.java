/*
 * Declares access to a Purify3DataManager and a jid string.
 */
package com.elnolor.ecosphere.purifier3;

public interface Purify3Callback {

    public Purify3DataManager getDataManager();
    public String getJid();
}
