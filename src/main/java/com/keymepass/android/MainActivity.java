/*
 * Configures the Flutter engine and then passes its Dart executor, as the messenger, to the native
 * channels: first to BinaryMessengerHolder, then to the background grace handler, the secure
 * clipboard plugin and the autofill bridge.
 */
package com.keymepass.android;

import app.belrovo.BackgroundGraceHandler;

import autofill.AutofillRuntimeBridge;
import autofill.BinaryMessengerHolder;

import clipboard.SecureClipboardPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The app's start: hands its engine's messenger to the native channels.
 */
public final class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NotNull FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        // The base configuration runs before the app's own channels are set up.
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // The messenger is stored before the handlers are attached, so any of them that reads the
        // holder finds it set.
        BinaryMessengerHolder.INSTANCE.setBinaryMessenger(messenger);
        BackgroundGraceHandler.instance.attach(this, messenger);
        SecureClipboardPlugin.INSTANCE.register(this, messenger);
        AutofillRuntimeBridge.INSTANCE.registerChannel(messenger);
    }
}
