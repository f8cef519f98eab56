package app.profile.adapter;

import android.content.Context;

import app.chat.BaseProfile;
import app.chat.FileSink;

import m.l.d.h_2;

/**
 * Voice intro card that also keeps a username value.
 */
public final class ProfileDetailCard extends VoiceIntroCard {
    public final String username;

    public ProfileDetailCard(Context context,
                             BaseProfile profile,
                             String introText,
                             FileSink audioSource,
                             boolean allowSkip,
                             ProfileSelectionListener callback) {
        super(context, profile, introText, audioSource, allowSkip, callback);
        h_2.e(context, "context");
        h_2.e(profile, "profile");
        // The username is taken from the profile's imageId field.
        this.username = profile.imageId;
    }
}
