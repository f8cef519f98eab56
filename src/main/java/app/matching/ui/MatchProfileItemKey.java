/*
 * Key for an attached profile card that can start that card's auto-scroll once it reaches the top
 * of the stack. It keeps the view model, the holder and the adapter so it can compare the holder's
 * current layout position with the stack's top position. Because it is equal to any key with the
 * same jid, a PromotionalItemKey built from that jid removes it from boundItems.
 */
package app.matching.ui;

import com.yuyakaido.android.cardstackview.CardStackLayoutManager;

import app.fragment.StatefulViewHolder;
import app.util.MessageBuilder;
import im.twogo.godroid.ui.matching.MatchProfileViewModel;
import kotlin.jvm.internal.Intrinsics;

public final class MatchProfileItemKey extends ProfileItemKey {
    public final MatchCardAdapter adapter;
    public final StatefulViewHolder holder;
    public final MatchProfileViewModel model;

    public MatchProfileItemKey(MatchProfileViewModel matchProfileViewModel, StatefulViewHolder statefulViewHolder, MatchCardAdapter matchCardAdapter, String str) {
        super(str);
        this.model = matchProfileViewModel;
        this.holder = statefulViewHolder;
        this.adapter = matchCardAdapter;
        // Runs after super has stored the id, so the id's null check happens first in the base
        // constructor.
        Intrinsics.checkNotNullExpressionValue(str, "toString()");
    }

    @Override // app.matching.ui.ProfileItemKey
    public void checkOnTop() {
        StringBuilder start = MessageBuilder.newBuilder("Checking if item is on top: ");
        start.append((Object) this.model.profile.displayName);
        start.append(": ");
        start.append(this.holder.getLayoutPosition());
        start.append(" | ");
        CardStackLayoutManager cardStackLayoutManager = this.adapter.cardStackLayout;
        // Throws if called after the adapter has left its RecyclerView, which clears
        // cardStackLayout.
        Intrinsics.checkNotNull(cardStackLayoutManager);
        start.append(cardStackLayoutManager.getTopPosition());
        start.toString();
        int layoutPosition = this.holder.getLayoutPosition();
        CardStackLayoutManager cardStackLayoutManager2 = this.adapter.cardStackLayout;
        Intrinsics.checkNotNull(cardStackLayoutManager2);
        if (layoutPosition == cardStackLayoutManager2.getTopPosition()) {
            Intrinsics.stringPlus("Item is now on top: ", this.model.profile.displayName);
            // Unlike the attach path, activation and scrolling run at once here instead of being
            // posted.
            this.model.setActive(true);
            this.model.startAutoScroll();
        }
    }
}
