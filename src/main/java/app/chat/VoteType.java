/*
 * Lists the three vote kinds, each with a fixed integer code of 0, 1 or 2, plus one shared Factory
 * instance.
 */
package app.chat;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum VoteType {

    LIKE(0), DISLIKE(1), SUPER_LIKE(2);

    public static final Factory factory = new Factory(null);
    public final int code;

    VoteType(int code) {
        this.code = code;
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
        }
    }
}
