package com.elnolor.ecosphere.view.kankan.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. The convertView argument lets getItem and getEmptyItem reuse an
 * existing view instead of building a new one. Observers registered here keep receiving data-set
 * changes until they are unregistered.
 */
public interface WheelViewAdapter {
	/**
	 * 项目的数量
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 获取相关的给定索引的数据
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取空值项目View
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 *  注册一个观察者的数据集更改。
	 * 
	 * @param observer
	 *            the observer to register
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销之前的数据集观察者更改
	 * 
	 * @param observer
	 *            the observer to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
