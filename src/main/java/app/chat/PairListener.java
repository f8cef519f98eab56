/*
 * A callback with one method that is handed a string key and a string value.
 */
package app.chat;

public interface PairListener {
    void deliver(String key, String value);
}
