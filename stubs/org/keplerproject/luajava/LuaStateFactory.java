/*
 * Stand-in for LuaJava's factory, which can't be had here; its states run on luaj.
 */
package org.keplerproject.luajava;

public class LuaStateFactory {

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
