/*
 * Sets up a Lua state with the standard libraries and provides helpers that allocate typed Java
 * arrays.
 */
package com.misarel.android;

import android.util.Log;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaHelper {
	static final String TAG = LuaHelper.class.getName();
	public static void initLuaEnv()
	{
		LuaState state = LuaStateFactory.newLuaState();
		state.openLibs();
		Log.d(TAG, "initLuaEnv successfully");
	}
	
	/**
	 * Returns a zero-filled array (null-filled for String) of the given length. A negative size
	 * throws NegativeArraySizeException.
	 */
	public static int[] createIntArray(int size)
	{
		return new int[size];
	}
	
	public static double[] createDoubleArray(int size)
	{
		return new double[size];
	}
	
	public static float[] createFloatArray(int size)
	{
		return new float[size];
	}
	
	public static String[] createStringArray(int size)
	{
		return new String[size];
	}
}
