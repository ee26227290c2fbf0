/*
 * Base activity whose four BaseActivity hooks do nothing, returning layout id 0 and ignoring
 * device messages and cast exceptions.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import com.elnolor.ecosphere.RobotBase.BaseActivity;

import org.w3c.dom.Document;

public class SinglepurificationBaseActivity extends BaseActivity {

	@Override
	protected void onAfterActivityCreate() {
		
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onReceiveMessage(Document response) {
		
	}

	@Override
	public void onContextCastException(Exception e) {
		
	}

}
