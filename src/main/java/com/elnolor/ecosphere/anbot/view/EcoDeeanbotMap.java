/*
 * Declares a map view that adds no behaviour to EcoCleanMap; each of its three constructors passes
 * its arguments to the matching parent constructor.
 */
package com.elnolor.ecosphere.anbot.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elnolor.ecosphere.anbot.unibot.view.EcoCleanMap;

public class EcoDeeanbotMap extends EcoCleanMap {

	public EcoDeeanbotMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EcoDeeanbotMap(Context context) {
		super(context);
	}

	public EcoDeeanbotMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


}
