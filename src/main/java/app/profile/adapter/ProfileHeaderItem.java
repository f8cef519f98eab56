/*
 * Observable model for an image row in the edit list. It pairs the profile's imageId, exposed as
 * name, with a click callback; both arguments are checked non-null.
 */
package app.profile.adapter;

import android.view.View;

import androidx.databinding.BaseObservable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.chat.ProfileData;

public final class ProfileHeaderItem extends BaseObservable {
    public final String name;
    public final Function1<View, Unit> onClick;

    public ProfileHeaderItem(ProfileData profile, Function1<? super View, Unit> onClick) {
        super();
        Intrinsics.checkNotNullParameter(profile, "profile");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.onClick = (Function1<View, Unit>) onClick;
        this.name = profile.imageId;
    }
}
