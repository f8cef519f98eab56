package im.twogo.godroid.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapters.ShareListAdapter;
import app.chat.ChatShareItem;
import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.DeclineProfileTask;
import app.chat.MessageRepository;
import app.chat.VoiceNoteManager;
import app.chat.VoiceNoteMessage;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.Jid;
import app.image.loader.ImageCache;
import app.loader.KeyedLoader;
import app.loader.Loader;
import app.loader.LoaderManager;
import app.profile.adapter.MatchProfileFragmentFactory;
import app.voice.LocalId;
import app.voice.VoiceNote;

import contracts.ContentHolder;
import contracts.ContentObserver;
import contracts.MessageItem;

import fragments.ShareConfirmationDialogFragment;

import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;

import java.io.File;
import java.util.List;

import views.ChatInputView;
import views.ImageLoaderView;

/**
 * The private chat with one contact: the conversation from MessageRepository's open-chat loader,
 * newest last, and the input bar that sends text, voice notes and shares. While resumed the
 * conversation is the open one, so arriving messages are read at once.
 */
public class PrivateChatActivity extends GoActivity
        implements LoaderManager.LoaderCallbacks<List<MessageItem>>, ContentObserver, ChatInputView.ChatInputListener,
        ShareListAdapter.PermissionChecker, ShareConfirmationDialogFragment.ShareConfirmationDialogListener,
        VoiceNoteManager.PlaybackListener, VoiceNoteManager.PlayAudioPermissionListener {
    public static final String LOG_TAG = "PrivateChatActivity";

    public static final String EXTRA_JID = "jid";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_IMAGE_ID = "image_id";
    public static final String EXTRA_GENDER = "gender";
    /** With it, the intent's data is the media to share as soon as the chat opens. */
    public static final String EXTRA_SHARE_TYPE = "share_type";

    /** MessageRepository's loader of the open chat. */
    public static final int LOADER_ID = 1;
    public static final int REQUEST_SHARE = 1;
    public static final int REQUEST_PERMISSIONS = 1;

    public Jid jid;
    public String displayName;
    /** The contact when the chat opened, or null for a chat with someone not in the roster. */
    public ContactItem contact;
    public ShareListAdapter adapter;
    public ChatInputView chatInputView;

    public static void startActivity(Context context, String jid, String displayName, String imageId,
                                     ContactItem.Gender gender) {
        startActivity(context, jid, displayName, imageId, gender, null, null);
    }

    /**
     * The chat opens MediaCaptureActivity at once for the share; a null uri lets the user pick.
     */
    public static void startActivity(Context context, String jid, String displayName, String imageId,
                                     ContactItem.Gender gender, ChatShareItem.ShareType shareType, Uri shareUri) {
        Intent intent = new Intent(context, PrivateChatActivity.class);
        intent.putExtra(EXTRA_JID, jid);
        intent.putExtra(EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_IMAGE_ID, imageId);
        intent.putExtra(EXTRA_GENDER, gender);
        if (shareType != null) {
            intent.putExtra(EXTRA_SHARE_TYPE, shareType.getCode());
            intent.setData(shareUri);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);

        Intent intent = getIntent();
        jid = new Jid(intent.getStringExtra(EXTRA_JID));
        displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        contact = ContactRepository.INSTANCE.getContact(jid);

        // The contact's picture sits at the end of the action bar, on its gender's background.
        ImageLoaderView avatarView = new ImageLoaderView(this);
        avatarView.setCircular(true);
        ContactItem.Gender gender = (ContactItem.Gender) intent.getSerializableExtra(EXTRA_GENDER);
        avatarView.setBackgroundResource(gender == ContactItem.Gender.MALE ? R.drawable.profile_image_background_male
                : gender == ContactItem.Gender.FEMALE ? R.drawable.profile_image_background_female
                : R.drawable.profile_image_background_no_gender);
        String imageId = intent.getStringExtra(EXTRA_IMAGE_ID);
        if (AppUtils2.isNotEmpty(imageId)) {
            ImageCache.instance.loadFileImageIntoView(imageId, avatarView, 2);
        } else {
            avatarView.setImageResource(R.drawable.genderless_avatar_thumbnail);
        }
        int avatarSize = AppUtils2.dpToPx(40.0);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(displayName);
        actionBar.setCustomView(avatarView, new ActionBar.LayoutParams(avatarSize, avatarSize, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);

        adapter = new ShareListAdapter(this);
        adapter.permissionChecker = this;
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        chatInputView = (ChatInputView) findViewById(R.id.chat_input_view);
        chatInputView.setCanRecord(true);

        // Only on the first start: a recreated chat gets the capture's result instead.
        String shareType = intent.getStringExtra(EXTRA_SHARE_TYPE);
        if (savedInstanceState == null && shareType != null) {
            MediaCaptureActivity.startMediaShareCaptureForResult(this, REQUEST_SHARE, ChatShareItem.ShareType.fromCode(shareType),
                    intent.getData());
        }
    }

    /**
     * Opens the conversation and reads what is unread in it (sending the read receipts) before
     * the loader shows it.
     */
    @Override
    public void onResume() {
        super.onResume();
        MessageRepository repository = MessageRepository.INSTANCE;
        repository.openConversation(jid.jid);
        repository.markConversationRead(jid.jid);
        repository.addListener(this);
        ContactRepository.INSTANCE.addListener(this);
        VoiceNoteManager.INSTANCE.addListener(this);
        VoiceNoteManager.INSTANCE.permissionListener = this;
        chatInputView.registerChatInputListener(this);
        showTyping(repository.chatStates.get(jid.jid) == ContentHolder.ItemType.TYPING_START);
        repository.registerCallbacks(LOADER_ID, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageRepository repository = MessageRepository.INSTANCE;
        repository.unregisterCallbacks(LOADER_ID);
        repository.activeThreadId = null;
        repository.listeners.remove(this);
        ContactRepository.INSTANCE.listeners.remove(this);
        VoiceNoteManager.INSTANCE.removeListener(this);
        VoiceNoteManager.INSTANCE.permissionListener = null;
        VoiceNoteManager.INSTANCE.stopPlayback();
        chatInputView.deregisterChatEnterListener();
    }

    /**
     * Like the contacts list, only a full contact gets the profile, unmatch and report actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (contact != null && contact.contactType == ContactItem.ContactType.FULL) {
            getMenuInflater().inflate(R.menu.private_chat_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_view_profile:
                startActivity(ViewModelActivity.createDefaultIntent(this, new MatchProfileFragmentFactory(jid), displayName));
                return true;
            case R.id.menu_chat_unmatch:
                AppUtils2.showUnmatchDialog(this, jid, displayName);
                return true;
            case R.id.menu_chat_report:
                ReportAbuseActivity.startActivity(this, jid);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes MediaCaptureActivity's file; a result without a file path (no media chosen) sends
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SHARE || resultCode != RESULT_OK || data == null) {
            return;
        }
        String filePath = data.getStringExtra(MediaCaptureActivity.EXTRA_RESULT_FILEPATH);
        if (!AppUtils2.isNotEmpty(filePath)) {
            return;
        }
        // As for received shares, the type follows the file's MIME type.
        String mimeType = AppUtils2.getMimeType(AppUtils2.getFileName(filePath));
        ChatShareItem.ShareType type = AppUtils2.isNotEmpty(mimeType) && mimeType.startsWith("image")
                ? ChatShareItem.ShareType.IMAGE : ChatShareItem.ShareType.FILE;
        MessageRepository.INSTANCE.sendShare(new ChatShareItem(jid.jid, LocalId.newLocalId().getId(), jid,
                System.currentTimeMillis(), type, String.valueOf(new File(filePath).length()), filePath,
                data.getStringExtra(MediaCaptureActivity.EXTRA_RESULT_FILENAME), ChatShareItem.ShareState.SENDING,
                MessageRepository.MessageType.SHARE_SENT, MessageItem.MessageState.LEGACY_SENT));
    }

    @Override
    public Loader<List<MessageItem>> onCreateLoader(int loaderId) {
        return new KeyedLoader(loaderId, this, jid.jid);
    }

    @Override
    public void onLoaderFinished(int loaderId, List<MessageItem> data, int resultCode) {
        adapter.setItems(data);
    }

    /**
     * Typing events of this chat show under the title; the chat closes once its contact is
     * unmatched. New messages and their states reach the list through the loader.
     */
    @Override
    public void onContentChanged(final ContentHolder<?> holder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holder.itemType == ContentHolder.ItemType.CONTACT) {
                    if (contact != null && ContactRepository.INSTANCE.getContact(jid) == null) {
                        finish();
                    }
                } else if (jid.jid.equals(holder.item) && (holder.itemType == ContentHolder.ItemType.TYPING_START
                        || holder.itemType == ContentHolder.ItemType.TYPING_STOP)) {
                    showTyping(holder.itemType == ContentHolder.ItemType.TYPING_START);
                }
            }
        });
    }

    public void showTyping(boolean typing) {
        getSupportActionBar().setSubtitle(typing ? getString(R.string.chat_typing) : null);
    }

    /**
     * True when every permission is granted; otherwise they are asked for, and the user acts
     * again once they are given.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    // ChatInputView.ChatInputListener

    /**
     * No typing command goes out.
     */
    @Override
    public void onMessageTextChanged() {
    }

    /**
     * A playing voice note would be recorded too.
     */
    @Override
    public void onRecordButtonPressed() {
        VoiceNoteManager.INSTANCE.stopPlayback();
    }

    @Override
    public void onRecordButtonRelease() {
    }

    @Override
    public void onRecordingCancelled() {
    }

    /**
     * The recording becomes a voice note under a new local id; MessageRepository stores it,
     * uploads it and sends its M2V.
     */
    @Override
    public void onRecordingFinished(String filePath, long durationMillis) {
        LocalId localId = LocalId.newLocalId();
        MessageRepository.INSTANCE.sendVoiceNote(new VoiceNoteMessage(jid.jid, localId.getId(), localId, jid,
                System.currentTimeMillis(), new File(filePath).length(), filePath, ChatShareItem.ShareState.SENDING,
                MessageRepository.MessageType.VOICE_NOTE_SENT, MessageItem.MessageState.OUTGOING_UNSENT, durationMillis, 0L,
                null, null));
    }

    @Override
    public boolean onSendMessage(Editable text) {
        MessageRepository.INSTANCE.sendMessage(jid, text.toString());
        return true;
    }

    @Override
    public void onShareButtonPressed() {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.chat_share_photo), getString(R.string.chat_share_file)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MediaCaptureActivity.startMediaShareCaptureForResult(PrivateChatActivity.this, REQUEST_SHARE,
                                        which == 0 ? ChatShareItem.ShareType.IMAGE : ChatShareItem.ShareType.FILE, null);
                            }
                        })
                .show();
    }

    @Override
    public boolean performPermissionCheck() {
        return hasPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ShareListAdapter.PermissionChecker, ShareConfirmationDialogListener

    @Override
    public boolean checkForShareDownloadingPermission(ChatShareItem item) {
        return hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The share at the adapter position is accepted: its download starts.
     */
    @Override
    public void onAlertDialogPositiveButtonClicked(String dialogId, int sharePosition) {
        Object item = adapter.getItem(sharePosition);
        if (item instanceof VoiceNoteMessage) {
            ((VoiceNoteMessage) item).download();
        } else if (item instanceof ChatShareItem) {
            ((ChatShareItem) item).startDownload();
        }
    }

    /**
     * The share at the adapter position is declined.
     */
    @Override
    public void onAlertDialogNegativeButtonClicked(String dialogId, int sharePosition) {
        Object item = adapter.getItem(sharePosition);
        if (item instanceof ChatShareItem) {
            BackgroundExecutor.INSTANCE.execute(new DeclineProfileTask((ChatShareItem) item));
        }
    }

    // VoiceNoteManager.PlaybackListener, PlayAudioPermissionListener

    /**
     * Moves the playing note's seek bar.
     */
    @Override
    public void onPlaybackProgress(VoiceNote note, long progressMillis) {
        for (MessageItem item : adapter.items) {
            if (item instanceof VoiceNoteMessage && ((VoiceNoteMessage) item).track.matchesLocalId(note)) {
                ((VoiceNoteMessage) item).positionMillis = progressMillis;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStarted(VoiceNote note) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackCompleted(VoiceNote note) {
        onPlaybackProgress(note, 0L);
    }

    @Override
    public void onPlaybackPaused(VoiceNote note) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void performPlayAudioPermissionCheck() {
        hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /*
     * Lookup tables from enum ordinals to case numbers, used to switch on these enums. Each table is
     * sized to its enum, so ordinals beyond the filled ones stay 0 and match no case.
     */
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
