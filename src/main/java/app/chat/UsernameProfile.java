/*
 * Builds a match profile from a username alone. The JID comes from Jid.fromUsername, the list
 * argument is empty, every other superclass argument is null, and isVerified always returns true.
 */
package app.chat;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.core2.Jid;

/**
 * {@link MatchProfile} known only by a username; its JID is derived from that username.
 */
public final class UsernameProfile extends MatchProfile {

    public final boolean verified;

    public UsernameProfile(String username) {
        super(usernameJid(username), null, CollectionsKt.emptyList(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        verified = true;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    private static Jid usernameJid(String username) {
        // A null username, or a null result from fromUsername, throws through these Kotlin checks
        // before the superclass receives a JID.
        Intrinsics.checkNotNullParameter(username, "username");
        Jid jid = Jid.fromUsername(username);
        Intrinsics.checkNotNullExpressionValue(jid, "fromUsername(username)");
        return jid;
    }
}
