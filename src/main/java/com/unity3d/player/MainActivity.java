/*
 * Extends the engine's activity with a static handle to the latest created instance, a
 * process-wide crash handler installed on each create, and request-code callbacks. The
 * three-argument startActivityForResult stores a consumer before launching, and onActivityResult
 * passes (resultCode, data) to the consumer stored under that code.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.function.BiConsumer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MainActivity extends UnityPlayerActivity {
    private static MainActivity instance;

    // Result handlers by request code; each gets (resultCode, data).
    private final SparseArray<BiConsumer> resultConsumers = new SparseArray<>();

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    }

    public void startActivityForResult(Intent intent, int requestCode, BiConsumer consumer) {
        // Consumers are never removed, so a later request with the same code replaces the earlier
        // consumer.
        resultConsumers.put(requestCode, consumer);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BiConsumer consumer = resultConsumers.get(requestCode);
        if (consumer != null)
            consumer.accept(resultCode, data);
    }
}
