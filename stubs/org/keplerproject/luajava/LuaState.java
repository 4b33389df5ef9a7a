/*
 * Stand-in for LuaJava's Lua state, which can't be had here; it hands on to luaj.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {

    private Globals globals = new Globals();

    /**
     * Opens the standard libraries (base, package, string, table, math, io, os, ...) in this state.
     */
    public void openLibs() {
        globals = JsePlatform.standardGlobals();
    }
}
