/*
 * Stand-in for Flutter's engine (not served by any registry): the messenger between the Dart side
 * and native code. It keeps one handler per channel name and delivers each call sent to that name.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Delivers a call from the Dart side to the channel's handler; a channel with no handler
     * answers notImplemented.
     */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
