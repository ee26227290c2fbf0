/*
 * Callback interface with one method, create, which receives a SwipeMenu.
 */
package com.elnolor.ecosphere.anbot.ui.swipemenulistview;

import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
