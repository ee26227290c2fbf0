package com.elnolor.ecosphere.anbot.et.song.db;

/**
 * Handle of the IR-remote database that IOp's Inster/Load/Update/Delete work on.
 */
public class ETDB {
}
