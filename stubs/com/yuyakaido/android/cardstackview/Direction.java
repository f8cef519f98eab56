// Stand-in for the card-stack-view library (not served here): the direction a card is dragged or
// swiped in.
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left,
    Right,
    Top,
    Bottom
}
