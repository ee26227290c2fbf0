/*
 * Process-wide holder for one AtombotManager shared across screens. initAtombotManager closes any
 * previous manager before creating and registering the new one, so at most one manager opened here
 * stays live.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.content.Context;

import com.elnolor.ecosphere.manager.device.AtombotManager;

public class MyAtombotManager {
	private static MyAtombotManager myAtombotManager;
	private AtombotManager atombotManager;

	private MyAtombotManager(){

	}
	public static MyAtombotManager getInstance(){
		// Created lazily on the first call with no locking, so this check assumes calls from one
		// thread.
		if(myAtombotManager==null){
			myAtombotManager=new MyAtombotManager();
		}
		return myAtombotManager;
	}
	
	public AtombotManager initAtombotManager(Context context,AtombotManager.AtombotListener listener,String jid){
		close();
		atombotManager = new AtombotManager(context, jid);
		atombotManager.registerAtombotListener(listener);
		return atombotManager;
	}
    
    /**
     * The field is kept after closing, so getAtombotManager still returns the closed manager until
     * init runs again.
     */
    public void close(){
        if (atombotManager != null) {
        	atombotManager.close();
        }
    }

	public static MyAtombotManager getMyAtombotManager() {
		return myAtombotManager;
	}

	public static void setMyAtombotManager(MyAtombotManager myAtombotManager) {
		MyAtombotManager.myAtombotManager = myAtombotManager;
	}

	public AtombotManager getAtombotManager() {
		return atombotManager;
	}

	public void setAtombotManager(AtombotManager atombotManager) {
		this.atombotManager = atombotManager;
	}
	
}
