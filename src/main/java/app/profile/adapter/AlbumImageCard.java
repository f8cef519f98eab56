package app.profile.adapter;

import android.content.Context;
import android.view.View;

import app.chat.AlbumImage;
import app.chat.BaseProfile;
import app.chat.FileSink;

import kotlin.jvm.internal.Intrinsics;

/**
 * Voice intro card for one album image, with the visibility of its name banner.
 */
public final class AlbumImageCard extends VoiceIntroCard {
    public final String imageId;
    public final String imageUrl;

    public final int visibility;

    public AlbumImageCard(AlbumImage albumImage,
                          boolean canDelete,
                          Context context,
                          BaseProfile profile,
                          String introText,
                          FileSink audioSource,
                          boolean allowSkip,
                          ProfileSelectionListener callback) {
        super(context, profile, introText, audioSource, allowSkip, callback);
        Intrinsics.checkNotNullParameter(albumImage, "albumImage");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(profile, "profile");
        this.imageId = albumImage.imageId;
        // The image hash is stored in the field named imageUrl.
        this.imageUrl = albumImage.imageHash;

        // View visibility constant: the banner shows only on the first image of a profile without
        // a header image, and takes no space otherwise.
        this.visibility = canDelete ? View.VISIBLE : View.GONE;
    }
}
