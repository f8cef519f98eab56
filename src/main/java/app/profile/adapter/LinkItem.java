package app.profile.adapter;

import android.view.View;

import e.l.BaseObservable;

import m.Unit;
import m.l.c.Function1;

import m.l.d.Intrinsics;

import app.chat.AlbumImage;

/**
 * Row model built from an album image: its id as text and its hash as subtitle, with a click
 * handler.
 */
public final class LinkItem extends BaseObservable {
    public final String text;
    public final String subtitle;
    public final Function1<View, Unit> onClick;

    public LinkItem(AlbumImage item, Function1<? super View, Unit> onClick) {
        super();
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.onClick = (Function1<View, Unit>) onClick;
        this.text = item.imageId;
        this.subtitle = item.imageHash;
    }
}
