/*
 * A FileSink that forwards recording events to another FileSink and to a finish callback, holding
 * both only through weak references so this object does not keep them reachable; once either is
 * collected, its events are dropped. The start event is logged whether or not a listener remains.
 */
package app.chat;

import app.commands.EventLogger;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class WeakListenerForwarder extends FileSink {
    public final WeakReference<Function3<String, String, String, Unit>> callbackRef;
    public final WeakReference<FileSink> listenerRef;

    public WeakListenerForwarder(String name, String label, FileSink listener, Function3<? super String, ? super String, ? super String, Unit> onRecordFinishedCallback) {
        // The third FileSink argument is fixed to true for every forwarder.
        super(name, label, true);
        this.listenerRef = new WeakReference(listener);
        this.callbackRef = new WeakReference(onRecordFinishedCallback);
    }

    @Override
    public void onRecordStarted(String fileId, String hashCode, int index) {
        EventLogger.logEvent(fileId, hashCode, 1, null, null);
        FileSink listener = (FileSink) this.listenerRef.get();
        if (listener != null) {
            listener.onRecordStarted(fileId, hashCode, index);
        }
    }

    @Override
    public void onRecordProgress(String fileId, int maxFileSize, int elapsedMillis) {
        FileSink listener = (FileSink) this.listenerRef.get();
        if (listener != null) {
            listener.onRecordProgress(fileId, maxFileSize, elapsedMillis);
        }
    }

    @Override
    public void onRecordFinished(String fileId, String hashCode, String filePath, String errorMessage) {
        FileSink listener = (FileSink) this.listenerRef.get();
        if (listener != null) {
            listener.onRecordFinished(fileId, hashCode, filePath, errorMessage);
        }
        // The listener gets the error message, but the callback only receives fileId, hashCode and
        // filePath, and it runs after the listener.
        Function3<String, String, String, Unit> onFinishCallback = (Function3) this.callbackRef.get();
        if (onFinishCallback != null) {
            onFinishCallback.invoke(fileId, hashCode, filePath);
        }
    }
}
