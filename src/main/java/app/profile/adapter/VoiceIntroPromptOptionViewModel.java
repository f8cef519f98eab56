/*
 * Immutable title and emoji pair for one prompt option row. It has value equality, so models with
 * equal texts compare equal.
 */
package app.profile.adapter;

import androidx.databinding.BaseObservable;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceIntroPromptOptionViewModel extends BaseObservable {
    public final CharSequence title;
    public final CharSequence emoji;

    public VoiceIntroPromptOptionViewModel(CharSequence title, CharSequence emoji) {
        this.title = title;
        this.emoji = emoji;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VoiceIntroPromptOptionViewModel)) return false;
        VoiceIntroPromptOptionViewModel that = (VoiceIntroPromptOptionViewModel)other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals.
        if (!Intrinsics.areEqual(this.title, that.title)) return false;
        if (!Intrinsics.areEqual(this.emoji, that.emoji)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the title hash times 31 plus the emoji hash. A null title or emoji throws
        // NullPointerException here.
        int res = this.title.hashCode();
        res = (res * 31 + this.emoji.hashCode());
        return res;
    }

    @Override
    public String toString() {
        return new StringBuilder("VoiceIntroPromptOptionViewModel(title=").append(this.title).append(", emoji=").append(this.emoji).append(')').toString();
    }
}
