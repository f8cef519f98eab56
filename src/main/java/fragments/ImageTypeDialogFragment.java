/*
 * Lets the user pick where an image should come from. newInstance stores which options to offer as
 * arguments. onCreateDialog reads them and builds the visible labels together with a parallel list
 * of option codes. The click listener maps the clicked position back through that code list to one
 * callback on the hosting activity. The host must implement ImageTypeDialogListener, or onAttach
 * throws.
 */
package fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;

import im.twogo.gomatch.R;

import java.util.ArrayList;

public class ImageTypeDialogFragment extends DialogFragment {

    /**
     * These codes identify options only and are not positions in the shown list, because
     * onCreateDialog rebuilds the order each time.
     */
    public static final int CODE_GALLERY = 0;
    public static final int CODE_CAMERA = 1;
    public static final int CODE_FACEBOOK = 2;
    public static final int CODE_NONE = 3;
    public static final int CODE_DELETE = 4;

    public static final String EXTRA_SHOW_CAMERA_OPTION = "show_camera_option";
    public static final String EXTRA_SHOW_GALLERY_OPTION = "show_gallery_option";
    public static final String EXTRA_SHOW_NONE_OPTION = "show_none_option";
    public static final String EXTRA_SHOW_DELETE_OPTION = "show_delete_option";
    public static final String EXTRA_SHOW_FACEBOOK_OPTION = "show_facebook_option";

    public static final String FRAGMENT_TAG = "ImageTypeDialogFragment";

    public ImageTypeDialogListener listener;
    /**
     * This list runs parallel to the label list: the code at index n belongs to the row at
     * position n, so both lists must always be changed together.
     */
    public ArrayList<Integer> dialogOptionCodes;

    public interface ImageTypeDialogListener {
        void onImageTypeDialogGalleryCapture();
        void onImageTypeDialogCameraCapture();
        void onImageTypeFacebookCapture();
        void onImageTypeDialogNone();
        void onImageTypeDialogDelete();
        void onImageTypeDialogBackPressed();
        void onImageTypeDialogCancel();
    }

    /**
     * Creates an image source selection dialog.
     * @return A new instance of ImageTypeDialogFragment.
     */
    public static ImageTypeDialogFragment newInstance(boolean showNone, boolean showCamera,
                                                      boolean showGallery, boolean showDelete,
                                                      boolean showFacebook) {
        ImageTypeDialogFragment fragment = new ImageTypeDialogFragment();
        Bundle args = new Bundle();

        args.putBoolean(ImageTypeDialogFragment.EXTRA_SHOW_CAMERA_OPTION, showCamera);
        args.putBoolean(ImageTypeDialogFragment.EXTRA_SHOW_GALLERY_OPTION, showGallery);
        args.putBoolean(ImageTypeDialogFragment.EXTRA_SHOW_NONE_OPTION, showNone);
        args.putBoolean(ImageTypeDialogFragment.EXTRA_SHOW_DELETE_OPTION, showDelete);
        args.putBoolean(ImageTypeDialogFragment.EXTRA_SHOW_FACEBOOK_OPTION, showFacebook);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the hosting context as the dialog listener.
     * @param context the context of the activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails for any host that doesn't implement the listener, and the rethrown
            // exception names that host in its message.
            this.listener = (ImageTypeDialogListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() +
                    " must implement ImageTypeDialogFragment interface.");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel of the dialog, such as a back press, is reported to the host through this
        // callback.
        listener.onImageTypeDialogBackPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each flag is read from the arguments set by newInstance. A missing key reads as false,
        // so that option is hidden.
        Bundle arguments = getArguments();

        boolean showCameraOption = arguments.getBoolean(ImageTypeDialogFragment.EXTRA_SHOW_CAMERA_OPTION);
        boolean showGalleryOption = arguments.getBoolean(ImageTypeDialogFragment.EXTRA_SHOW_GALLERY_OPTION);
        boolean showNoneOption = arguments.getBoolean(ImageTypeDialogFragment.EXTRA_SHOW_NONE_OPTION);
        boolean showDeleteOption = arguments.getBoolean(ImageTypeDialogFragment.EXTRA_SHOW_DELETE_OPTION);
        boolean showFacebookOption = arguments.getBoolean(ImageTypeDialogFragment.EXTRA_SHOW_FACEBOOK_OPTION);
        // The Facebook option also needs a current access token. Without one it stays hidden
        // whatever the argument says.
        showFacebookOption = showFacebookOption && (AccessToken.getCurrentAccessToken() != null);

        final ArrayList<String> dialogOptionStrings = new ArrayList<>();
        dialogOptionCodes = new ArrayList<>();

        if (showGalleryOption) {
            // CODE_GALLERY is 0 and is used here as the insert index, so each of the three source
            // options goes to the front. With all three enabled, the list reads Facebook, Camera,
            // Gallery, which is the reverse of the code order.
            dialogOptionStrings.add(CODE_GALLERY,
                    getString(R.string.media_capture_gallery));
            dialogOptionCodes.add(CODE_GALLERY, CODE_GALLERY);
        }

        if (showCameraOption) {
            dialogOptionStrings.add(CODE_GALLERY,
                    getString(R.string.media_capture_camera));
            dialogOptionCodes.add(CODE_GALLERY, CODE_CAMERA);
        }

        if (showFacebookOption) {
            dialogOptionStrings.add(CODE_GALLERY,
                    getString(R.string.media_capture_facebook));
            dialogOptionCodes.add(CODE_GALLERY, CODE_FACEBOOK);
        }

        // None and Delete exclude each other here: when both are requested, or neither, the list
        // gets no final entry. Either one is appended, so it always comes after the source
        // options.
        if (showNoneOption && !showDeleteOption) {
            dialogOptionStrings.add(getString(R.string.media_capture_none));
            dialogOptionCodes.add(CODE_NONE);
        }
        else if (!showNoneOption && showDeleteOption) {
            dialogOptionStrings.add(getString(R.string.media_capture_delete));
            dialogOptionCodes.add(CODE_DELETE);
        }

        // Copy dialog options into an array
        final String[] items = new String[dialogOptionStrings.size()];
        dialogOptionStrings.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.media_capture_select_source);

        DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // which is the clicked row position, and the parallel code list turns it
                        // into an option. For example, position 0 with Facebook, Camera and
                        // Gallery shown gives CODE_FACEBOOK.
                        int selectedCode = dialogOptionCodes.get(which);
                        switch(selectedCode) {
                            case CODE_GALLERY:
                                listener.onImageTypeDialogGalleryCapture();
                                break;

                            case CODE_CAMERA:
                                listener.onImageTypeDialogCameraCapture();
                                break;

                            case CODE_FACEBOOK:
                                listener.onImageTypeFacebookCapture();
                                break;

                            case CODE_NONE:
                                listener.onImageTypeDialogNone();
                                break;

                            case CODE_DELETE:
                                listener.onImageTypeDialogDelete();
                                break;
                        }
                    }
                };

        builder.setItems(items, onClickListener);


        // This listener reports cancels through onImageTypeDialogCancel. That is a different host
        // callback from the onImageTypeDialogBackPressed sent by the fragment's own onCancel.
        DialogInterface.OnCancelListener onCancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onImageTypeDialogCancel();
                    }
                };

        builder.setOnCancelListener(onCancelListener);

        return builder.create();
    }
}
