/*
 * Two share events, each carrying a fixed integer code: 0 and 1.
 */
package app.chat;

public enum ShareEvent {
    SHARE_STARTED(0),
    POST_TO_FB(1);

    public final int code;

    ShareEvent(int code) {
        this.code = code;
    }
}
