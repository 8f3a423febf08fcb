/*
 * Declares the callbacks a platform layer implements, most taking an integer id and a name, plus
 * hooks that receive the engine bridge and FlutterJNI.
 */
package app.engine.callbacks;

import io.flutter.embedding.engine.FlutterJNI;

import bridge.EngineBridge;

public interface PlatformCallbacks {

    void onRequest(int id, String name);
    void setBridge(EngineBridge bridge);
    void onLoad(int id, String name);
    void onReset();
    void onInstall(int id, String name);
    String onQuery(int id, String name);
    boolean onCheck(int id, String name);
    void onEngineAttached(FlutterJNI flutterJNI);

}
