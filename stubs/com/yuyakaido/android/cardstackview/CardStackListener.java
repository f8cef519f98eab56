// Stand-in for the card-stack-view library (not served here): the callbacks CardStackLayoutManager
// reports while the top card is dragged, swiped off or put back.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {

    /** The top card is being dragged; ratio goes from 0 to 1 as it nears the swipe threshold. */
    void onCardDragging(Direction direction, float ratio);

    /** The top card left the stack; getTopPosition() already points at the next card. */
    void onCardSwiped(Direction direction);

    /** A swiped card came back. This stand-in has no rewind, so it never reports this. */
    void onCardRewound();

    /** The top card was released before the threshold and went back to its place. */
    void onCardCanceled();

    /** A card became the top card. */
    void onCardAppeared(View view, int position);

    /** The top card is leaving the stack. */
    void onCardDisappeared(View view, int position);
}
