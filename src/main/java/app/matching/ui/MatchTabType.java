/*
 * Two tabs of a match card, each with a fixed integer code: PROFILE is 0 and ALBUM is 1. The
 * Companion has no members.
 */
package app.matching.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum MatchTabType {
    PROFILE(0),
    ALBUM(1);
    
    public static final Companion Companion = new Companion(null);
    public final int code;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }
    }

    MatchTabType(int i2) {
        this.code = i2;
    }
}
