/*
 * Renders one voice-note share in a chat list and connects its controls to the VoiceNoteManager
 * singleton. Each constructor builds a VoiceNote track from the message data. getView inflates a
 * left or right layout depending on direction, reuses a view holder kept in the view tag, and
 * switches on the ShareState ordinal to decide which controls are shown and which theme icon the
 * button gets. The seek listener clears the volatile seekable flag while the thumb is dragged, so
 * redraws during the drag leave the thumb alone. On release it seeks the shared media player under
 * its lock. download marks the share as DOWNLOADING and queues a DownloadListener.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.Jid;
import contracts.ChatSession;
import contracts.MessageItem;
import app.voice.VoiceNote;
import app.voice.LocalId;

import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;

public class VoiceNoteMessage extends ChatShareItem implements ChatSession {
    /**
     * Caches the nine child views of one inflated row so that getView looks them up only once,
     * when the row is first inflated.
     */
    public static class VoiceNoteViewHolder {
        public final TextView messageText;
        public final Button retryButton;
        public final TextView statusText;
        public final SeekBar seekBar;
        public final TextView durationText;
        public final TextView positionText;
        public final ImageView playPauseButton;
        public final ProgressBar progressBar;
        public final RelativeLayout progressContainer;

        public VoiceNoteViewHolder(TextView messageText, Button retryButton, TextView statusText,
                                   SeekBar seekBar, TextView durationText, TextView positionText,
                                   ImageView playPauseButton, ProgressBar progressBar, RelativeLayout progressContainer)
        {
            this.messageText = messageText;
            this.retryButton = retryButton;
            this.statusText = statusText;
            this.seekBar = seekBar;
            this.durationText = durationText;
            this.positionText = positionText;
            this.playPauseButton = playPauseButton;
            this.progressBar = progressBar;
            this.progressContainer = progressContainer;
        }
    }

    /**
     * Source of the duration, hash and local id that are used for display, for the play state and
     * for seeking.
     */
    public VoiceNote track;
    public long    timeMillis;

    /**
     * Playback position in milliseconds. It feeds the seek bar and the position text in the
     * playable states, and it starts at 0 in the shorter constructors.
     */
    public long positionMillis;
    /**
     * Set to false by seekListener while the user drags the thumb and back to true on release.
     * getView skips setting the thumb position while it is false. Being volatile, a write from one
     * thread is visible to reads on another.
     */
    public volatile boolean seekable = true;

    public VoiceNoteMessage(String messageKey, String senderName, LocalId dataObject,
                            Jid peerJid, long timestamp, long fileSize, String localFilePath, ShareState shareState,
                            MessageRepository.MessageType direction, MessageItem.MessageState readState, long durationMillis,
                            long timeMillis, String fileId, String wfm)
    {
        // Passes -1 as the message id and forwards every other argument unchanged.
        this(-1, messageKey, senderName, dataObject, peerJid, timestamp, fileSize, localFilePath,
                shareState, direction, readState, durationMillis, timeMillis, fileId, wfm);
    }

    public VoiceNoteMessage(long messageId, String messageKey, String senderName,
                            LocalId dataObject, Jid peerJid, long timestamp, long fileSize,
                            String localFilePath, ShareState shareState, MessageRepository.MessageType direction,
                            MessageItem.MessageState readState, long durationMillis, long timeMillis, String fileId, String wfm)
    {
        // The file size is passed on to the superclass as its decimal string.
        super(messageKey, senderName, peerJid, timestamp, ShareType.VOICE_NOTE, String.valueOf(fileSize), localFilePath,
                null, shareState, direction, readState);
        this.messageId = messageId;
        this.timeMillis = timeMillis;
        // In this constructor the track receives fileId as its second argument; the longer
        // constructor puts this.subject in that place.
        this.track = new VoiceNote(dataObject, fileId, wfm, Long.valueOf(durationMillis), localFilePath, null);
        this.positionMillis = 0L;
    }

    public VoiceNoteMessage(long messageId, String messageKey, String senderName, LocalId dataObject,
                            Jid peerJid, long timestamp, String title, String text, ShareType shareType,
                            String fileSize, ShareState shareState, MessageItem.MessageState readState,
                            MessageRepository.MessageType direction, String localFilePath, String remotePath,
                            int progress, boolean showDate, int status, long timeMillis, long durationMillis,
                            long positionMillis, String wfm, boolean seekable)
    {
        super(messageId, messageKey, senderName, peerJid, timestamp, title, text, shareType, fileSize, shareState,
                readState, direction, localFilePath, remotePath, progress, showDate, status);
        this.timeMillis = timeMillis;
        // Runs after super returns and reads the inherited subject in place of a file id when
        // building the track.
        this.track = new VoiceNote(dataObject, this.subject, wfm, Long.valueOf(durationMillis), localFilePath, null);
        this.positionMillis = positionMillis;
        // Restores the drag state as given, instead of the default true.
        this.seekable = seekable;
    }

    public void download() {
        MessageRepository repository = MessageRepository.INSTANCE;
        Jid peerJid = this.peerJid;
        String subject = this.subject;
        String hash = track.getHash();
        // A null hash throws here, before the guard below. The guard then skips the download when
        // either subject or hash is empty according to AppUtils2.isNotEmpty.
        Intrinsics.checkNotNull(hash);
        if (AppUtils2.isNotEmpty(subject) && AppUtils2.isNotEmpty(hash)) {
            // The share state is set to DOWNLOADING with 0 before the task is queued.
            repository.setShareState(subject, ShareState.DOWNLOADING, 0);
            DownloadListener task = new DownloadListener(repository, subject, hash, false);
            // The queue receives the task together with the peer's Jid.
            DownloadQueue.INSTANCE.enqueue(task, peerJid);
        }
    }

    @Override
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @Override
    public boolean equals(Object otherObject) {
        // Identity is the messageKey. When the key is empty according to AppUtils2.isNotEmpty,
        // this returns false for every argument, including the object itself.
        boolean equals = false;

        if (otherObject instanceof VoiceNoteMessage) {
            VoiceNoteMessage other = (VoiceNoteMessage) otherObject;
            if (AppUtils2.isNotEmpty(messageKey)) {
                equals = messageKey.equals(other.messageKey);
            }
        }
        return equals;
    }

    @Override
    public long getTimeMillis() {
        return this.timeMillis;
    }

    @Override
    public Jid getPeerJid() {
        return peerJid;
    }

    public long getDuration() {
        return track.durationMillis;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        VoiceNoteViewHolder holder;
        View view;

        // With no recycled view, a new row is inflated and its holder built once.
        if (convertView == null) {
            int resId;
            // Only VOICE_NOTE_RECEIVED uses the left layout; every other direction uses the right
            // one.
            if (direction == MessageRepository.MessageType.VOICE_NOTE_RECEIVED) {
                resId = R.layout.chat_voice_note_private_left;
            }
            else {
                resId = R.layout.chat_voice_note_private_right;
            }

            view = (View) inflater.inflate(resId, parent, false);
            // Arguments follow the holder constructor's order, so messageText is bound to the date
            // separator view and statusText to the time view.
            holder = new VoiceNoteViewHolder(
                    view.findViewById(R.id.chat_private_voice_note_date_separator),
                    view.findViewById(R.id.chat_voice_note_retry_button),
                    view.findViewById(R.id.chat_private_voice_note_time),
                    view.findViewById(R.id.chat_private_voice_note_seek_bar),
                    view.findViewById(R.id.chat_private_voice_note_duration),
                    view.findViewById(R.id.chat_private_voice_note_current_position),
                    view.findViewById(R.id.chat_private_voice_note_play_pause),
                    view.findViewById(R.id.chat_private_voice_note_progress),
                    view.findViewById(R.id.chat_private_voice_note_progress_container)
            );
            // The holder is stored in the tag so that a recycled view can skip findViewById.
            view.setTag(holder);
        }
        else {
            view = convertView;
            // A recycled view must carry a VoiceNoteViewHolder tag; any other tag type throws
            // ClassCastException here.
            holder = (VoiceNoteViewHolder) view.getTag();
        }

        // Copies fields and listeners into locals before binding; the play state is read once from
        // VoiceNoteManager for this track.
        String timeDateStr = this.timeText;
        boolean showDate = this.showDate;
        String dateText = this.dateText;
        // Only VOICE_NOTE_SENT counts as sending. This gates the status icons and whether the
        // button is enabled in state 0.
        boolean sendingState = direction == MessageRepository.MessageType.VOICE_NOTE_SENT;
        ShareState shareState = this.state;
        // The read state for the status icon comes from the inherited callback field.
        MessageItem.MessageState readState = this.callback;
        long currentPosition = positionMillis;
        int progress = this.progress;
        long duration = track.durationMillis;
        boolean isSeekable = this.seekable;
        boolean isPlaying = VoiceNoteManager.INSTANCE.isPlaying(this.track);
        View.OnClickListener downloadListener = acceptListener;
        View.OnClickListener playPauseListener = this.playPauseListener;
        SeekBar.OnSeekBarChangeListener seekListener = this.seekListener;

        Context context = holder.messageText.getContext();
        holder.messageText.setText(dateText);
        holder.messageText.setVisibility(showDate ? View.VISIBLE : View.GONE);
        holder.statusText.setText(timeDateStr);
        // On every bind, sets the progress container's width in pixels to the max_message_width
        // dimension.
        holder.progressContainer.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.max_message_width);

        // Status icons are only set for sent notes.
        if (sendingState) {
            // Incoming and legacy states remove the icon and its padding. Each outgoing state
            // places its drawable to the right of the time with 8dp padding, except for errors.
            switch (readState) {
                case LEGACY_READ:
                case LEGACY_UNREAD:
                case LEGACY_SENT:
                case INCOMING_UNREAD:
                case INCOMING_READ:
                case INCOMING_READ_CONFIRMED:
                case INCOMING_ERROR:
                case INCOMING_VN_UNSEEN:
                case INCOMING_VN_SEEN:
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.statusText.setCompoundDrawablePadding(0);
                    break;
                case OUTGOING_UNSENT:
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sending, 0);
                    holder.statusText.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    break;
                // An error shows the failed icon with no padding and clears the time text, so the
                // icon stands alone.
                case OUTGOING_ERROR:
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.failed, 0);
                    holder.statusText.setCompoundDrawablePadding(AppUtils2.dpToPx(0.0));
                    holder.statusText.setText(null);
                    break;
                case OUTGOING_SENT:
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
                    holder.statusText.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    break;
                case OUTGOING_DELIVERED:
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.delivered, 0);
                    holder.statusText.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    break;
                case OUTGOING_READ:
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
                    holder.statusText.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    break;
            }
        }

        // Stays 0 for any ordinal not handled below; that 0 is what gets resolved afterwards.
        int attributeId = 0;

        // Cases follow the declaration order of ShareState.
        switch (shareState.ordinal()) {
            // State 0: the duration and a progress bar are shown, and the button is wired to the
            // download listener but enabled only for received notes.
            case 0:
                holder.retryButton.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.INVISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                // Formats milliseconds as mm:ss. For example, 75500 ms gives 75 s, which is
                // "01:15". Minutes are not capped at 59, so 6000 s gives "100:00".
                holder.durationText.setText(String.format("%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60));
                holder.positionText.setVisibility(View.GONE);
                holder.playPauseButton.setOnClickListener(downloadListener);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
                holder.playPauseButton.setEnabled(!sendingState);
                if (sendingState) {
                    attributeId = R.attr.chatShareVoiceNoteDefaultIcon;
                }
                else {
                    attributeId = R.attr.chatShareVoiceNoteDownloadIcon;
                }
                break;
            // States 1, 3 and 5: duration and progress are shown with the button disabled, and no
            // click listener is set here.
            case 1:
            case 3:
            case 5:
                holder.retryButton.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.INVISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(String.format("%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60));
                holder.positionText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
                holder.playPauseButton.setEnabled(false);
                // Within these ordinals SENDING gets the default icon, and the other two get the
                // download icon.
                if (shareState == ShareState.SENDING) {
                    attributeId = R.attr.chatShareVoiceNoteDefaultIcon;
                }
                else {
                    attributeId = R.attr.chatShareVoiceNoteDownloadIcon;
                }
                break;
            // State 2: every control is hidden, the button is disabled, and the default icon is
            // used.
            case 2:
                holder.retryButton.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.playPauseButton.setEnabled(false);
                attributeId = R.attr.chatShareVoiceNoteDefaultIcon;
                break;
            // States 4 and 6: playable. The seek bar, duration and position are shown, and the
            // button toggles playback.
            case 4:
            case 6:
                holder.retryButton.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                // The seek bar's range is in milliseconds, so a thumb position converts directly
                // to a seek target.
                holder.seekBar.setMax((int) duration);

                if (isSeekable) {
                    // Skipped while the user is dragging, so a redraw does not snap the thumb back
                    // to positionMillis.
                    holder.seekBar.setProgress((int) currentPosition);
                }

                holder.durationText.setText(String.format("%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60));
                // The same mm:ss format applied to the position; for example, 3200 ms gives
                // "00:03".
                holder.positionText.setText(String.format("%02d:%02d", (currentPosition / 1000) / 60, (currentPosition / 1000) % 60));
                holder.playPauseButton.setOnClickListener(playPauseListener);
                // Shows pause while this track is playing and play otherwise.
                attributeId = isPlaying ? R.attr.chatShareVoiceNotePauseIcon : R.attr.chatShareVoiceNotePlayIcon;
                holder.seekBar.setOnSeekBarChangeListener(seekListener);
                holder.playPauseButton.setEnabled(true);
                break;
            // State 7: the retry button is visible, and both it and the main button start the
            // download listener.
            case 7:
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setOnClickListener(downloadListener);
                holder.seekBar.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);
                holder.playPauseButton.setOnClickListener(downloadListener);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress(progress);
                holder.playPauseButton.setEnabled(true);
                holder.playPauseButton.setImageResource(R.drawable.chat_share_voice_note_download);
                attributeId = R.attr.chatShareVoiceNoteDownloadIcon;
                break;
            // State 8: the duration and progress bar are shown with the button disabled, and the
            // bar's progress is not updated here.
            case 8:
                holder.retryButton.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.INVISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(String.format("%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60));
                holder.positionText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.playPauseButton.setEnabled(false);
                attributeId = R.attr.chatShareVoiceNoteDefaultIcon;
                break;
            default:
                attributeId = 0;
                break;
        }

        // Turns the chosen theme attribute into a drawable resource id for the current context.
        int attrResId = AppUtils.resolveThemeAttribute(context, attributeId, false);

        holder.statusText.setBackgroundResource(0);
        holder.messageText.setBackgroundResource(0);
        // Runs for every state, so the resolved icon replaces any image set inside the switch.
        holder.playPauseButton.setImageResource(attrResId);
        return view;
    }

    /**
     * Pauses playback if this track is the one playing and starts it otherwise; a null track
     * throws before the manager is touched.
     */
    public View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VoiceNote track = VoiceNoteMessage.this.track;
            Intrinsics.checkNotNull(track);
            VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;
            boolean isPlaying = voiceNoteManager.isPlaying(track);
            if (isPlaying) {
                voiceNoteManager.pausePlayback();
            }
            else {
                voiceNoteManager.play(track);
            }
        }
    };

    /**
     * Nothing happens while the thumb moves; seeking takes place only when the touch ends.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Prevents getView from overwriting the thumb position during the drag.
            seekable = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekable = true;
            VoiceNote track = VoiceNoteMessage.this.track;
            Intrinsics.checkNotNull(track);
            VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;
            // The progress is already in milliseconds because the seek bar's maximum was set to
            // the duration.
            long position = seekBar.getProgress();
            VoiceNote currentTrack = voiceNoteManager.currentNote;
            // Only seek when this note is the one loaded in the player.
            if (position >= 0L && voiceNoteManager.mediaPlayer != null && currentTrack != null
                    && track.matchesLocalId(currentTrack)) {
                // Clamps the position to the duration; for example, progress 9000 with an 8000 ms
                // note seeks to 8000.
                int seekPosition = (int) Math.min(position, track.requireDurationMillis());
                // Holds playerLock during the seek so it does not interleave with other code
                // synchronized on that lock.
                synchronized (voiceNoteManager.playerLock) {
                    voiceNoteManager.mediaPlayer.seekTo(seekPosition);
                }
                long newPosition = seekPosition;
                // Records the new position for the track, then posts a notification carrying the
                // same position to the manager's handler.
                voiceNoteManager.updateProgress(track, newPosition);
                voiceNoteManager.handler.post(new NotifyRecordingLevelTask(voiceNoteManager, track, newPosition));
            }
        }
    };
}
