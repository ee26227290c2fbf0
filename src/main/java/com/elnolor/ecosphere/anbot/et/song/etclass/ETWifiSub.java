/*
 * Plain mutable holder for one entry's ID, name, type and resource ID, each read and written
 * through a matching getter and setter with no checks.
 */
package com.elnolor.ecosphere.anbot.et.song.etclass;

public class ETWifiSub {
	private int mID;
	private String mName;
	private int mType;
	private int mResId;
	
	public void SetID(int id){
		mID = id;
	}
	
	public int GetID(){
		return mID;
	}
	
	public void SetName(String name){
		mName = name;
	}
	
	public String GetName(){
		return mName;
	}
	
	public void SetType(int type){
		mType = type;
	}
	
	public int GetType(){
		return mType;
	}
	
	public void SetRes(int res){
		mResId = res;
	}
	
	public int GetRes(){
		return mResId;
	}
}
