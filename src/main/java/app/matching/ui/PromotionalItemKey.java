/*
 * Key with no on-top behaviour; the adapter builds one from a jid only to remove the equal entry
 * from boundItems.
 */
package app.matching.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PromotionalItemKey extends ProfileItemKey {
    public PromotionalItemKey(String str) {
        super(str);
        Intrinsics.checkNotNullExpressionValue(str, "toString()");
    }

    @Override // app.matching.ui.ProfileItemKey
    public void checkOnTop() {
    }
}
