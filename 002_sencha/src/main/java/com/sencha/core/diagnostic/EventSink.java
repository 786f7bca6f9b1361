/*
 * Receives every event that a MessageManager logs, duplicates included.
 */
package com.sencha.core.diagnostic;

public interface EventSink {
    void onLog(EventRecord event);
}
