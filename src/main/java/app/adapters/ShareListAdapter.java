/*
 * Adapter for a list of shared messages such as files and voice notes, with an optional footer
 * row, date headers, selection highlighting and download handling. setItems rebuilds the list and
 * appends a FooterItem. getView marks date headers, gives eligible voice notes and share items an
 * accept listener, lets the item build its view, and paints the selection colour. An accept click
 * runs permission, storage-mount, free-space and network checks, and may queue an alert or show a
 * confirmation dialog instead of downloading. The footer is a real entry in items, so counts and
 * positions include it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import im.twogo.gomatch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.GoApplication;
import app.connection.ConnectionManager;
import app.chat.ChatShareItem;
import app.chat.MessageDispatcher;
import app.chat.MessageRepository;
import app.chat.VoiceNoteMessage;
import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.GoAlertAction;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import contracts.MessageItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ShareListAdapter extends BaseAdapter
{
    /**
     * Asked by accept listeners before any download that needs storage; if it returns false, or no
     * checker is set, the click does nothing for those items.
     */
    public interface PermissionChecker
    {
        boolean checkForShareDownloadingPermission(final ChatShareItem item);
    }

    public PermissionChecker permissionChecker;

    /**
     * Shared messages in display order, followed by a FooterItem when hasFooter() is true.
     */
    public final List<MessageItem> items = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * Positions to highlight; getView paints only those stored as true.
     */
    public final android.util.SparseBooleanArray selectedPositions;
    public final int footerLayoutRes;

    public ShareListAdapter(Context context)
    {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPositions = new android.util.SparseBooleanArray();
        footerLayoutRes = R.layout.footer_view;
    }

    /**
     * Counts the keys stored in selectedPositions, whatever their values.
     */
    public int getSelectedCount() { return selectedPositions.size(); }

    /**
     * A value of -1 turns the footer off everywhere, because isPastEnd, setItems and
     * getViewTypeCount all consult this method.
     */
    public boolean hasFooter()
    {
        return (footerLayoutRes != -1);
    }

    /**
     * Determines if a position is past the end of the list of items.
     * Especially useful if the position is a footer item. A footer's
     * position would be past the end of the items.
     * @param position position of the item
     * @return true if the position is out of the bounds of items, including footer or a negative value
     */
    public boolean isPastEnd(int position)
    {
        if (position < 0)
            return true;
        if (items.size() == 0)
            return true;
        if (items.size() > 0)
        {
            // With a footer, the last entry is the footer, so the bound drops by one. Example:
            // three messages plus the footer give size 4, so position 3 is past the end and
            // position 2 is not. With no footer and three messages, position 3 is past the end.
            if (hasFooter()
                ? position >= items.size() - 1
                : position > items.size() - 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * shareItems must not be null, since size() is called on it. The footer is still appended when
     * the input is empty, which leaves a list of one row.
     */
    public void setItems(List<MessageItem> shareItems)
    {
        items.clear();
        if (shareItems.size() > 0)
            items.addAll(shareItems);
        if (hasFooter())
            items.add(new FooterItem());
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Positions at or past the end return null instead of throwing; negative positions still
        // throw from the list.
        return (position < items.size()) ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position)
    {
        // FooterItem returns -1, which equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not
        // recycle the footer view.
        return items.get(position).getViewType();
    }

    @Override
    public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent)
    {
        final MessageItem item = items.get(position);

        // The first row always gets a date header. A later row gets one when both timestamps are
        // non-zero and fall on different days according to AppUtils.isSameDay. A zero timestamp,
        // such as the footer's, skips the comparison.
        if (position == 0)
            item.setShowDateHeader(true);
        else if (position > 0)
        {
            long currentTimestamp = item.getTimestamp();
            long previousTimestamp = items.get(position - 1).getTimestamp();

            if (previousTimestamp != 0L && currentTimestamp != 0L)
            {
                if (!AppUtils.isSameDay(previousTimestamp, currentTimestamp))
                    item.setShowDateHeader(true);
            }
        }

        final Context context = inflater.getContext();

        // Accept listeners are attached only when the inflater's context is an Activity; the
        // dialog path later takes its fragment manager from that context.
        if (item instanceof VoiceNoteMessage && context instanceof Activity)
        {
            final VoiceNoteMessage voiceNote = (VoiceNoteMessage) item;
            int ordinal = voiceNote.state.ordinal();
            // Only states with ordinal 0 or 7 get an accept listener. The listener is replaced on
            // every getView call and captures this call's position.
            if (ordinal == 0 || ordinal == 7)
            {
                voiceNote.acceptListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(android.view.View v)
                    {
                        // A missing checker or a false answer ends the click without any alert.
                        if (permissionChecker != null && permissionChecker.checkForShareDownloadingPermission(voiceNote))
                        {
                            try
                            {
                                // When external storage is not mounted, an error alert is queued
                                // on MessageDispatcher and nothing downloads.
                                if (!AppUtils2.isExternalStorageMounted())
                                {
                                    String title = GoApplication.getInstance().getString(R.string.error_title);
                                    String message = GoApplication.getInstance().getString(R.string.error_share_no_sd_message);

                                    MessageDispatcher.instance.enqueue(new GoAlertAction(title, message), false);
                                }
                                else
                                {
                                    // compare file size and available space
                                    long freeMem = AppUtils2.getExternalStorageFreeMb() * 1024L;
                                    // payload must hold a decimal int, or Integer.parseInt throws
                                    // NumberFormatException, which none of the catch blocks below
                                    // handle. Example: 5 free from getExternalStorageFreeMb gives
                                    // freeMem 5120, so payload "6000" queues the low-storage alert
                                    // while "4000" goes on.
                                    long fileSize = Integer.parseInt(voiceNote.payload);

                                    if (freeMem <= fileSize)
                                    {
                                        String title = GoApplication.getInstance().getString(R.string.error_title);
                                        String message = GoApplication.getInstance().getString(R.string.error_share_storage_low);

                                        MessageDispatcher.instance.enqueue(new GoAlertAction(title, message), false);
                                    }
                                    else
                                    {
                                        // When the network type is 0 and the
                                        // show_share_warning_dialog preference is true (its
                                        // default when unset), a confirmation dialog is shown with
                                        // this position and no download starts here. In every
                                        // other case the download starts at once.
                                        if (ConnectionManager.getNetworkType() == 0)
                                        {
                                            boolean isDefault = AppPrefs.getBoolean("show_share_warning_dialog", true);
                                            if (isDefault)
                                            {
                                                // retrieve activity from view context
                                                fragments.ShareConfirmationDialogFragment confirmationDialogFragment = fragments.ShareConfirmationDialogFragment.newInstance("confirmation_dialog_id", position);
                                                // The Activity check above does not prove
                                                // FragmentActivity, so this cast throws
                                                // ClassCastException for any other activity.
                                                FragmentActivity activity = (FragmentActivity) context;

                                                confirmationDialogFragment.show(activity.getSupportFragmentManager(), "AlertDialogFragment");
                                            }
                                            else
                                            {
                                                voiceNote.download();
                                            }
                                        }
                                        else
                                        {
                                            voiceNote.download();
                                        }
                                    }
                                }
                            }
                            catch (InvalidUsernameException e)
                            {
                                // Failures in the download path are reported to Crashlytics rather
                                // than shown to the user.
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            catch (InvalidJidException e)
                            {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            catch (IOException e)
                            {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                };
            }
        }
        else if (item instanceof ChatShareItem && context instanceof Activity)
        {
            final ChatShareItem chatItem = (ChatShareItem) item;
            int ordinal = chatItem.state.ordinal();
            // Uses the same states and checks as the voice note path, apart from the exception
            // handling below.
            if (ordinal == 0 || ordinal == 7)
            {
                chatItem.acceptListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(android.view.View v)
                    {
                        // Contact, credit and group chat shares download at once and skip the
                        // permission, storage and network checks.
                        if (chatItem.type == ChatShareItem.ShareType.CONTACT || chatItem.type == ChatShareItem.ShareType.CREDIT || chatItem.type == ChatShareItem.ShareType.GROUPCHAT)
                            chatItem.startDownload();
                        else if (permissionChecker != null && permissionChecker.checkForShareDownloadingPermission(chatItem))
                        {
                            // Unlike the voice note path, the three caught exception types are
                            // ignored here without any report.
                            try
                            {
                                if (!AppUtils2.isExternalStorageMounted())
                                {
                                    String title = GoApplication.getInstance().getString(R.string.error_title);
                                    String message = GoApplication.getInstance().getString(R.string.error_share_no_sd_message);

                                    MessageDispatcher.instance.enqueue(new GoAlertAction(title, message), false);
                                }
                                else
                                {
                                    // compare file size and available space
                                    long freeMem = AppUtils2.getExternalStorageFreeMb() * 1024L;
                                    // Same size rule as for voice notes: free megabytes times 1024
                                    // must exceed the parsed payload.
                                    long fileSize = Integer.parseInt(chatItem.payload);

                                    if (freeMem <= fileSize)
                                    {
                                        String title = GoApplication.getInstance().getString(R.string.error_title);
                                        String message = GoApplication.getInstance().getString(R.string.error_share_storage_low);

                                        MessageDispatcher.instance.enqueue(new GoAlertAction(title, message), false);
                                    }
                                    else
                                    {
                                        if (ConnectionManager.getNetworkType() == 0)
                                        {
                                            boolean isDefault = AppPrefs.getBoolean("show_share_warning_dialog", true);
                                            if (isDefault)
                                            {
                                                fragments.ShareConfirmationDialogFragment confirmationDialogFragment = fragments.ShareConfirmationDialogFragment.newInstance("confirmation_dialog_id", position);
                                                FragmentActivity activity = (FragmentActivity) context;
                                                confirmationDialogFragment.show(activity.getSupportFragmentManager(), "AlertDialogFragment");
                                            }
                                            else
                                            {
                                                chatItem.startDownload();
                                            }
                                        }
                                        else
                                        {
                                            chatItem.startDownload();
                                        }
                                    }
                                }
                            }
                            catch (InvalidJidException ignored)
                            {
                            }
                            catch (InvalidUsernameException ignored)
                            {
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                    }
                };
            }
        }

        // This is the same item as above, now carrying any date header flag and accept listener
        // set earlier in this call.
        android.view.View v = items.get(position).getView(convertView, inflater, parent);

        int backgroundColour = AppUtils.resolveThemeColor(context, R.attr.itemSelectedBackgroundColour, false);
        int colour = 0;
        // Colour 0 is transparent, and setting it on every call clears a highlight left on a
        // recycled view.
        if (selectedPositions.get(position))
            colour = backgroundColour;
        v.setBackgroundColor(colour);
        return v;
    }

    @Override
    public int getViewTypeCount()
    {
        // Gives one view type per MessageType plus one for the footer; ListView expects every view
        // type that is not ignored to be below this count.
        if (hasFooter())
            return MessageRepository.MessageType.values().length + 1;
        return MessageRepository.MessageType.values().length;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Placeholder row that ends the list: it has no id, body, type or state, ignores its setters,
     * and only inflates the footer layout.
     */
    public final class FooterItem implements MessageItem
    {

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getPreviewText() {
            return null;
        }

        @Override
        public int getViewType() {
            return -1;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public void setTimestamp(long l) {

        }

        @Override
        public String getBody() {
            return null;
        }

        @Override
        public MessageRepository.MessageType getMessageType() {
            return null;
        }

        @Override
        public void setShowDateHeader(boolean b) {

        }

        @Override
        public MessageItem.MessageState getState() {
            return null;
        }

        @Override
        public void setState(MessageItem.MessageState messageState) {

        }

        @Override
        public android.view.View getView(android.view.View convertView, LayoutInflater inflater, ViewGroup parent) {
            android.view.View footerView = convertView;
            // The footer layout is inflated only when no convertView is passed; a view passed back
            // is returned unchanged.
            if (convertView == null)
            {
                footerView = inflater.inflate(footerLayoutRes, parent, false);
            }
            return footerView;
        }
    }
}
