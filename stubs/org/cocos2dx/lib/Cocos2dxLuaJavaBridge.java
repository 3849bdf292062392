/*
 * Stand-in for the Lua side of cocos2d-x's Lua-Java bridge: no engine and no Lua run here.
 * Each call Lua is handed is kept, in order, in `received`, where a run can read it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        received.add("call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        received.add("global " + luaFunctionName + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        received.add("release " + luaFunctionId);
        return 0;
    }
}
