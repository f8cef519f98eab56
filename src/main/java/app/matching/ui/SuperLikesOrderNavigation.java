/*
 * Opens the order confirmation screen and passes it the number of super likes under the
 * "extraNumberOfSuperLikes" extra.
 */
package app.matching.ui;

import android.app.Activity;
import android.content.Intent;

import app.core2.ActivityAction;
import im.twogo.godroid.ui.matching.OrderConfirmationActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SuperLikesOrderNavigation extends ActivityAction {
    public final int numberOfSuperLikes;

    public SuperLikesOrderNavigation(int i2) {
        this.numberOfSuperLikes = i2;
    }

    @Override // app.core2.ActivityAction
    public void launch(Activity activity) {
        int i2 = this.numberOfSuperLikes;
        Intrinsics.checkNotNullParameter(activity, "context");
        Intent intent = new Intent(activity, OrderConfirmationActivity.class);
        intent.putExtra("extraNumberOfSuperLikes", i2);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(536870912);
        activity.startActivity(intent);
    }

    /**
     * Equality ignores numberOfSuperLikes: orders for 5 and 10 compare equal and share the class
     * hash.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof SuperLikesOrderNavigation ? (SuperLikesOrderNavigation) obj : null) != null;
    }

    @Override
    public int hashCode() {
        return SuperLikesOrderNavigation.class.hashCode();
    }
}
