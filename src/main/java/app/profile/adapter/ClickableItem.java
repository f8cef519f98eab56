/*
 * Observable binding model that holds only a row's click callback. The constructor rejects a null
 * callback and narrows the wildcard type for storage.
 */
package app.profile.adapter;

import android.view.View;

import androidx.databinding.BaseObservable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ClickableItem extends BaseObservable {
    public final Function1<View, Unit> onClick;

    public ClickableItem(Function1<? super View, Unit> onClick) {
        super();
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.onClick = (Function1<View, Unit>) onClick;
    }
}
