// Stand-in for the Cocos2d-x Lua bridge: the call goes to the stand-in native library, which reports
// it to the Android log as the Lua side.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static native int callLuaGlobalFunctionWithString(String luaFunctionName, String value);
}
