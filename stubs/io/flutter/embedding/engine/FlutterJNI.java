/*
 * Stand-in for Flutter's engine (not served by any registry): the engine's native interface,
 * named as a type only.
 */
package io.flutter.embedding.engine;

public final class FlutterJNI {
}
