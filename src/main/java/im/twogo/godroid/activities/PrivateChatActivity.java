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
}
