/*
 * Tells DiffUtil how to match MatchProfile items when a new list is submitted to MatchCardAdapter.
 * Both checks use plain equality.
 */
package app.matching.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.chat.MatchProfile;
import kotlin.jvm.internal.Intrinsics;

public final class MatchProfileDiffCallback extends DiffUtil.ItemCallback<MatchProfile> {
    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public boolean areContentsTheSame(MatchProfile matchProfile, MatchProfile matchProfile2) {
        MatchProfile matchProfile3 = matchProfile;
        MatchProfile matchProfile4 = matchProfile2;
        Intrinsics.checkNotNullParameter(matchProfile3, "oldItem");
        Intrinsics.checkNotNullParameter(matchProfile4, "newItem");
        return Intrinsics.areEqual(matchProfile3, matchProfile4);
    }

    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public boolean areItemsTheSame(MatchProfile matchProfile, MatchProfile matchProfile2) {
        MatchProfile matchProfile3 = matchProfile;
        MatchProfile matchProfile4 = matchProfile2;
        Intrinsics.checkNotNullParameter(matchProfile3, "oldItem");
        Intrinsics.checkNotNullParameter(matchProfile4, "newItem");
        return Intrinsics.areEqual(matchProfile3, matchProfile4);
    }
}
