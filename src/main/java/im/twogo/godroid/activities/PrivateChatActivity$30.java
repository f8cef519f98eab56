package im.twogo.godroid.activities;

import contracts.ContentHolder;
import contracts.MessageItem;

import app.chat.MessageRepository;
import app.chat.ContactItem;
import app.chat.ChatShareItem;

/**
 * Lookup tables from enum ordinals to case numbers, used to switch on these enums. Each table is
 * sized to its enum, so ordinals beyond the filled ones stay 0 and match no case.
 */
public class PrivateChatActivity$30 {
    /**
     * Holds ContactItem.Gender ordinals 0 and 1, mapped to cases 1 and 2.
     */
    public static final int[] $SwitchMap$models$Contact$Gender = new int[ContactItem.Gender.values().length];
    public static final int[] $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType;
    public static final int[] $SwitchMap$models$PrivateChatShare$ShareType;
    public static final int[] $SwitchMap$interfaces$PrivateChatItem$ChatItemState;
    public static final int[] $SwitchMap$models$ChatModel$ChatViewType;
    public static final int[] $SwitchMap$models$Contact$ContactType;

    static {
        // Each entry sits in its own try. If a constant is missing, only that entry is skipped and
        // the rest of the setup still runs.
        try {
            $SwitchMap$models$Contact$Gender[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$Contact$Gender[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType = new int[ContentHolder.ItemType.values().length];
        try {
            $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType[2] = 3;
        } catch (NoSuchFieldError e) {}
        // Ordinals 4 and 3 map to cases 4 and 5. The case numbers follow the order of the cases,
        // not the order of the ordinals.
        try {
            $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$GoContentManager$ContentObserverKey$GoContentType[3] = 5;
        } catch (NoSuchFieldError e) {}
        // Covers eight ShareType ordinals (0 to 7). Case numbers 1 to 8 are given in case order,
        // so ordinal 4 gets case 1.
        $SwitchMap$models$PrivateChatShare$ShareType = new int[ChatShareItem.ShareType.values().length];
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[4] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[5] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[6] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[0] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[3] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$PrivateChatShare$ShareType[7] = 8;
        } catch (NoSuchFieldError e) {}
        // Covers MessageState ordinals 0 to 13. Reordering the enum changes which case each state
        // reaches, so the ordinals here must keep matching.
        $SwitchMap$interfaces$PrivateChatItem$ChatItemState = new int[MessageItem.MessageState.values().length];
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[11] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[9] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[10] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[8] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[13] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[12] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[0] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[2] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[1] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[6] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[7] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[5] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[3] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$interfaces$PrivateChatItem$ChatItemState[4] = 14;
        } catch (NoSuchFieldError e) {}
        // Covers ChatViewType ordinals 0 to 6, mapped to cases 1 to 7.
        $SwitchMap$models$ChatModel$ChatViewType = new int[MessageRepository.MessageType.values().length];
        try {
            $SwitchMap$models$ChatModel$ChatViewType[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$ChatModel$ChatViewType[6] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$ChatModel$ChatViewType[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$ChatModel$ChatViewType[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$ChatModel$ChatViewType[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$ChatModel$ChatViewType[1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$ChatModel$ChatViewType[2] = 7;
        } catch (NoSuchFieldError e) {}
        // Covers ContactType ordinals 0, 2 and 1, mapped to cases 1, 2 and 3.
        $SwitchMap$models$Contact$ContactType = new int[ContactItem.ContactType.values().length];
        try {
            $SwitchMap$models$Contact$ContactType[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$Contact$ContactType[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$Contact$ContactType[1] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
