/*
 * Single-method callback interface whose implementation is handed a SwipeMenu to work on.
 */
package com.elnolor.ecosphere.view.swipemenulistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);

}
