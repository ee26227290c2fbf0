/*
 * A DeebotGridMap that only adds constructors. The Context-only constructor also switches to a
 * software layer on API levels strictly between two GlobalVariables thresholds.
 */
package com.elnolor.ecosphere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.common.GlobalVariables;

@SuppressLint({ "UseSparseArrays","DrawAllocation","ClickableViewAccessibility","InflateParams" })
public class EcoDeebotMap extends DeebotGridMap {

	public EcoDeebotMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public EcoDeebotMap(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public EcoDeebotMap(Context context) {
		this(context,null);
		// Only this constructor applies the software layer; the ones taking AttributeSet do not.
		if (Build.VERSION.SDK_INT > GlobalVariables.ANDROID5SYSTENLEVEL && Build.VERSION.SDK_INT < GlobalVariables.ANDROID7SYSTENLEVEL) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	} 
}
