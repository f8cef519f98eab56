/*
 * Voice intro card that also stores a username, taken from the profile's imageId field; every
 * other value comes from VoiceIntroCard.
 */
package app.profile.adapter;

import android.content.Context;

import app.chat.BaseProfile;
import app.chat.FileSink;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileDetailCard extends VoiceIntroCard {
    public final String username;

    public ProfileDetailCard(Context context,
                             BaseProfile profile,
                             String introText,
                             FileSink audioSource,
                             boolean allowSkip,
                             ProfileSelectionListener callback) {
        // VoiceIntroCard already null-checks context and profile, so the two checks below repeat
        // those.
        super(context, profile, introText, audioSource, allowSkip, callback);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(profile, "profile");
        this.username = profile.imageId;
    }
}
