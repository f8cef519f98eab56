/*
 * Observable row model whose text is the album image id and whose subtitle is its hash, paired
 * with a click callback; both constructor arguments are checked non-null.
 */
package app.profile.adapter;

import android.view.View;

import androidx.databinding.BaseObservable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.chat.AlbumImage;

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
