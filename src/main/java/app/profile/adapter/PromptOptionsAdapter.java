/*
 * RecyclerView adapter that lists prompt options, each a pair of title and emoji text bound into a
 * VoiceIntroPromptOptionViewModel. The constructor always sets options to null, so the item count
 * stays 0 until the field is assigned from outside.
 */
package app.profile.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

import app.ui.databinding.VoiceIntroPromptOptionBinding;

public final class PromptOptionsAdapter extends RecyclerView.Adapter {
    public List<? extends Pair<? extends CharSequence, ? extends CharSequence>> options;

    public PromptOptionsAdapter(List list, int flags) {
        int defaultsMask = flags & 1;
        this.options = null;
    }

    @Override
    public int getItemCount() {
        List<? extends Pair<? extends CharSequence, ? extends CharSequence>> options2 = this.options;
        // Null options count as zero items, so the list renders empty.
        if (options2 == null) {
            return 0;
        }
        return options2.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only creates VoiceIntroPromptViewHolder.
        VoiceIntroPromptViewHolder voiceIntroPromptViewHolder = (VoiceIntroPromptViewHolder) holder;
        List<? extends Pair<? extends CharSequence, ? extends CharSequence>> list = this.options;
        // A bind only happens for a positive count, which requires options to be non-null.
        Intrinsics.checkNotNull(list);
        // The first pair element is the title and the second is the emoji, in the view model's
        // constructor order.
        Object obj1 = list.get(position).getFirst();
        List<? extends Pair<? extends CharSequence, ? extends CharSequence>> list2 = this.options;
        Intrinsics.checkNotNull(list2);
        Object obj2 = list2.get(position).getSecond();
        // 24 is the binding variable id of the item's view model
        voiceIntroPromptViewHolder.bindVariable(24, new VoiceIntroPromptOptionViewModel((CharSequence) obj1, (CharSequence) obj2));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        VoiceIntroPromptOptionBinding binding = VoiceIntroPromptOptionBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        return new VoiceIntroPromptViewHolder(binding);
    }
}
