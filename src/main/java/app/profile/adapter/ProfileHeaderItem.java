package app.profile.adapter;

import android.view.View;

import e.l.BaseObservable;

import m.Unit;
import m.l.c.Function1;

import m.l.d.Intrinsics;

import app.chat.ProfileData;

/**
 * Header row model exposing the profile's image id as name, plus its click handler.
 */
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
