/*
 * Feeds match profiles into a card stack, choosing per position between a full profile card and a
 * promotional card, and building a fresh view model on every bind. Binding only creates the model
 * and stores it on the holder. Attaching the holder's view to the window registers that model with
 * the campaign, voice note, connection, lifecycle and shared listener registries, starts its image
 * loads and, if the card is the stack's top, starts auto-scrolling its pager. Detaching undoes
 * those registrations and stops playback and scrolling. The card stack layout manager is captured
 * when the adapter attaches to a RecyclerView and cleared when it detaches, and boundItems tracks
 * attached profile cards by jid.
 */
package app.matching.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.AlbumImage;
import app.chat.CampaignListenerRegistry;
import app.chat.MatchProfile;
import app.chat.VoiceNoteManager;
import app.connection.ConnectionManager;
import app.fragment.ListenerRegistry;
import app.fragment.StatefulViewHolder;
import app.image.loader.ImageCache;
import app.profile.adapter.ProfileActionListener;
import app.profile.adapter.ProfileEventListener;
import app.profile.adapter.ProfileSelectionListener;
import app.util.MessageBuilder;
import app.ui.databinding.ItemMatchProfileBinding;
import app.ui.databinding.PromotionalProfileBaseBinding;

import com.yuyakaido.android.cardstackview.CardStackLayoutManager;

import androidx.databinding.BaseObservable;

import im.twogo.godroid.ui.matching.MatchProfileViewModel;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class MatchCardAdapter extends ListAdapter<MatchProfile, StatefulViewHolder> {
    /**
     * One shared diff callback; it compares profiles by full equality for both identity and
     * contents.
     */
    public static final MatchProfileDiffCallback diffCallback = new MatchProfileDiffCallback();
    /**
     * Null unless the host RecyclerView uses a CardStackLayoutManager, and null again after
     * detach; attaching a profile card requires it to be set.
     */
    public CardStackLayoutManager cardStackLayout;
    public final Fragment fragment;
    public final ViewPager2.OnPageChangeCallback pageChangeListener;
    /**
     * Keys of profile cards currently attached to the window; it holds at most one key per jid
     * because keys compare only by their id string.
     */
    public Set<ProfileItemKey> boundItems;
    public final ProfileEventListener matchFilter;
    public final ProfileActionListener profileAnalytics;
    public final ProfileSelectionListener profileStore;

    public MatchCardAdapter(Fragment fragment, ViewPager2.OnPageChangeCallback onPageChangeCallback, ProfileActionListener profileActionListener, ProfileEventListener profileEventListener, ProfileSelectionListener profileSelectionListener) {
        super(diffCallback);
        this.fragment = fragment;
        this.pageChangeListener = onPageChangeCallback;
        this.profileAnalytics = profileActionListener;
        this.matchFilter = profileEventListener;
        this.profileStore = profileSelectionListener;
        this.boundItems = new LinkedHashSet<>();
    }

    /**
     * Returns the list item at the position, failing fast if the submitted list held a null entry.
     */
    public MatchProfile getMatchProfile(int i2) {
        MatchProfile item = getItem(i2);
        Intrinsics.checkNotNullExpressionValue(item, "super.getItem(position)");
        return item;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i2) {
        // Profiles whose isVerified() is true get type 2, which is inflated as a promotional
        // layout and bound to PromotionalProfileViewModel; all other profiles get type 1 and a
        // full MatchProfileViewModel.
        return getMatchProfile(i2).isVerified() ? 2 : 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager;
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
        if (layoutManager2 instanceof CardStackLayoutManager) {
            layoutManager = layoutManager2;
        } else {
            layoutManager = null;
        }
        // Any other layout manager leaves this null, and a later profile card attach then throws
        // in the top-position check.
        this.cardStackLayout = (CardStackLayoutManager) layoutManager;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(StatefulViewHolder statefulViewHolder, int i2) {
        BaseObservable itemModel;
        StatefulViewHolder statefulViewHolder2 = statefulViewHolder;
        Intrinsics.checkNotNullParameter(statefulViewHolder2, "holder");
        // A type 1 bind needs both a fragment and a context; a null fragment or a fragment with no
        // context throws here.
        if (getItemViewType(i2) == 1) {
            MatchProfile matchProfile = getMatchProfile(i2);
            Fragment fragment = this.fragment;
            Intrinsics.checkNotNull(fragment);
            Context context = fragment.getContext();
            Intrinsics.checkNotNull(context);
            itemModel = new MatchProfileViewModel(matchProfile, context, this.pageChangeListener, this.profileAnalytics, this.matchFilter, this.profileStore);
        } else {
            itemModel = new PromotionalProfileViewModel(this.fragment);
        }
        // The profile model gets the card's ViewPager from an ItemMatchProfileBinding so that
        // attach and detach can register its page callback; any other binding type leaves it null.
        MatchProfileViewModel matchProfileViewModel = itemModel instanceof MatchProfileViewModel ? (MatchProfileViewModel) itemModel : null;
        if (matchProfileViewModel != null) {
            ViewDataBinding viewDataBinding = statefulViewHolder2.binding;
            ItemMatchProfileBinding matchProfileBinding = viewDataBinding instanceof ItemMatchProfileBinding ? (ItemMatchProfileBinding) viewDataBinding : null;
            matchProfileViewModel.viewPager = matchProfileBinding != null ? matchProfileBinding.viewPager : null;
        }
        // The model is stored on the holder because the attach and detach callbacks read it from
        // there rather than from the list.
        statefulViewHolder2.state = itemModel;
        statefulViewHolder2.bindVariable(24, itemModel);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public StatefulViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        ViewDataBinding viewDataBinding;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Type 1 inflates the profile card; every other type, in practice 2, inflates the
        // promotional card.
        if (i2 == 1) {
            ItemMatchProfileBinding inflate = ItemMatchProfileBinding.inflate(from, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate,
                    "{\n                ItemMatchProfileBinding.inflate(inflater, parent, false)\n            }");
            viewDataBinding = inflate;
        } else {
            PromotionalProfileBaseBinding inflate2 = PromotionalProfileBaseBinding.inflate(from, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate2,
                    "{\n                ItemPromotionalProfileBinding.inflate(inflater, parent, false)\n            }");
            viewDataBinding = inflate2;
        }
        return new StatefulViewHolder(viewDataBinding);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropped here so the adapter does not keep the layout manager of a RecyclerView it no
        // longer serves.
        this.cardStackLayout = null;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onViewAttachedToWindow(StatefulViewHolder statefulViewHolder) {
        StatefulViewHolder statefulViewHolder2 = statefulViewHolder;
        Intrinsics.checkNotNullParameter(statefulViewHolder2, "holder");
        super.onViewAttachedToWindow(statefulViewHolder2);
        BaseObservable obj = statefulViewHolder2.state;
        // Promotional cards hold a PromotionalProfileViewModel and skip all of the setup below.
        MatchProfileViewModel matchProfileViewModel = obj instanceof MatchProfileViewModel ? (MatchProfileViewModel) obj : null;
        if (matchProfileViewModel != null) {
            CampaignListenerRegistry.Companion companion = CampaignListenerRegistry.Companion;
            // Each add in this method has a matching remove in onViewDetachedFromWindow, so a card
            // that attaches and detaches repeatedly never piles up registrations.
            CampaignListenerRegistry.INSTANCE.addListener("1", matchProfileViewModel);
            VoiceNoteManager.INSTANCE.addListener(matchProfileViewModel.adapter);
            // Each attach resets the pager to its first page before the page callback is
            // registered.
            matchProfileViewModel.selectPage(0);
            ViewPager2 viewPager2 = matchProfileViewModel.viewPager;
            if (viewPager2 != null) {
                viewPager2.registerOnPageChangeCallback(matchProfileViewModel.pageCallback);
            }
            String str = matchProfileViewModel.profile.imageId;
            if (str != null) {
                // The main profile image is only requested when imageId is set, and it is loaded
                // scaled through ProfileImageSetupDelegate.
                ImageCache.instance.loadFileImageIntoView(str, new ProfileImageSetupDelegate(), 2);
            }
            for (AlbumImage albumImage : matchProfileViewModel.profile.albumImages) {
                // Each album image is requested by id and hash through ProfileImageSetupCallback,
                // which loads from the network; an empty album makes no requests.
                ImageCache.instance.loadImageIntoView(albumImage.imageId, albumImage.imageHash, new ProfileImageSetupCallback(), 7);
            }
            ConnectionManager.INSTANCE.addListener(matchProfileViewModel.adapter);
            Fragment fragment = this.fragment;
            if (fragment != null) {
                Lifecycle lifecycle = fragment.getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(matchProfileViewModel);
                }
            }
            ListenerRegistry.Key key = ListenerRegistry.defaultKey;
            ListenerRegistry registry = ListenerRegistry.INSTANCE;
            // A missing registry ends in a NullPointerException from throw null.
            if (registry == null) {
                throw null;
            }
            Intrinsics.checkNotNullParameter(matchProfileViewModel, "listener");
            // The listener is added under the registry's lock, the same lock that guards removal
            // on detach.
            synchronized (registry.lock) {
                registry.listeners.add(matchProfileViewModel);
            }
            StringBuilder start = MessageBuilder.newBuilder("Checking if item is on top: ");
            start.append((Object) matchProfileViewModel.profile.displayName);
            start.append(": ");
            start.append(statefulViewHolder2.getLayoutPosition());
            start.append(" | ");
            // If cardStackLayout is null, checkNotNull throws here, before the log text is even
            // finished.
            CardStackLayoutManager cardStackLayoutManager = this.cardStackLayout;
            Intrinsics.checkNotNull(cardStackLayoutManager);
            start.append(cardStackLayoutManager.getTopPosition());
            start.toString();
            int layoutPosition = statefulViewHolder2.getLayoutPosition();
            CardStackLayoutManager cardStackLayoutManager2 = this.cardStackLayout;
            Intrinsics.checkNotNull(cardStackLayoutManager2);
            // Auto-scroll starts only for the card at the stack's top: with top position 0, the
            // holder at layout position 0 starts and the card behind it at position 1 does not.
            if (layoutPosition == cardStackLayoutManager2.getTopPosition()) {
                Intrinsics.stringPlus("Item is now on top: ", matchProfileViewModel.profile.displayName);
                ViewGroup viewGroup = matchProfileViewModel.viewPager;
                if (viewGroup != null) {
                    // The start is queued on the pager with post instead of running inside this
                    // callback; with no pager nothing starts.
                    viewGroup.post(() -> MatchCardAdapter.startScrolling(matchProfileViewModel));
                }
            }
            Set<ProfileItemKey> set = this.boundItems;
            String str2 = matchProfileViewModel.profile.jid.jid;
            // Cards not on top are recorded too, so that checkOnTop can start them later; if a key
            // with this jid is already present, the set keeps the earlier one.
            set.add(new MatchProfileItemKey(matchProfileViewModel, statefulViewHolder2, this, str2));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onViewDetachedFromWindow(StatefulViewHolder statefulViewHolder) {
        Intrinsics.checkNotNullParameter(statefulViewHolder, "holder");
        BaseObservable obj = statefulViewHolder.state;
        MatchProfileViewModel matchProfileViewModel = obj instanceof MatchProfileViewModel ? (MatchProfileViewModel) obj : null;
        if (matchProfileViewModel != null) {
            // Deactivated first so the model stops before its listeners are removed.
            matchProfileViewModel.setActive(false);
            CampaignListenerRegistry.Companion companion = CampaignListenerRegistry.Companion;
            CampaignListenerRegistry.INSTANCE.removeListener("1", matchProfileViewModel);
            // Any voice note that is playing stops whenever a profile card leaves the window, not
            // only one that this card started.
            VoiceNoteManager.INSTANCE.stopPlayback();
            ViewPager2 viewPager2 = matchProfileViewModel.viewPager;
            if (viewPager2 != null) {
                viewPager2.unregisterOnPageChangeCallback(matchProfileViewModel.pageCallback);
            }
            ConnectionManager.INSTANCE.removeListener(matchProfileViewModel.adapter);
            VoiceNoteManager.INSTANCE.removeListener(matchProfileViewModel.adapter);
            Fragment fragment = this.fragment;
            if (fragment != null) {
                Lifecycle lifecycle = fragment.getLifecycle();
                if (lifecycle != null) {
                    // The removal goes through a cast to LifecycleRegistry, which would throw for
                    // any other Lifecycle type.
                    LifecycleRegistry lifecycleRegistry = (LifecycleRegistry) lifecycle;
                    lifecycleRegistry.removeObserver(matchProfileViewModel);
                }
            }
            ListenerRegistry.Key key = ListenerRegistry.defaultKey;
            ListenerRegistry registry = ListenerRegistry.INSTANCE;
            if (registry == null) {
                throw null;
            }
            Intrinsics.checkNotNullParameter(matchProfileViewModel, "listener");
            synchronized (registry.lock) {
                registry.listeners.remove(matchProfileViewModel);
            }
            // Cancelling the animator stops an auto-scroll that the attach path or checkOnTop
            // started.
            ValueAnimator valueAnimator = matchProfileViewModel.animator;
            if (valueAnimator != null) {
                Intrinsics.stringPlus("stopAutoScroll: ", matchProfileViewModel.profile.displayName);
                valueAnimator.cancel();
            }
            Set<ProfileItemKey> set = this.boundItems;
            String str = matchProfileViewModel.profile.jid.jid;
            // A PromotionalItemKey with the same jid removes the MatchProfileItemKey added on
            // attach, because keys are equal when their id strings match.
            set.remove(new PromotionalItemKey(str));
        }
        super.onViewDetachedFromWindow(statefulViewHolder);
    }

    /**
     * Static so the posted lambda captures only the model; it does the same activate-then-scroll
     * pair as MatchProfileItemKey.checkOnTop.
     */
    public static final void startScrolling(MatchProfileViewModel matchProfileViewModel) {
        Intrinsics.checkNotNullParameter(matchProfileViewModel, "$it");
        matchProfileViewModel.setActive(true);
        matchProfileViewModel.startAutoScroll();
    }
}
