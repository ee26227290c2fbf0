/*
 * Contract for a position-indexed, counted collection whose data is inserted, loaded, updated and
 * deleted through a supplied ETDB.
 */
package com.elnolor.ecosphere.anbot.et.song.face;

import com.elnolor.ecosphere.anbot.et.song.db.ETDB;

public interface IOp {
	public int GetCount();
	public Object GetItem(int nPos);
	public void Inster(ETDB db);
	public void Load(ETDB db);
	public void Update(ETDB db);
	public void Delete(ETDB db);
}
