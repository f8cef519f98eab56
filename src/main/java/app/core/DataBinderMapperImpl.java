/*
 * Turns an inflated layout's root view (or views) into the matching generated data binding object.
 * An incoming layout resource id is first translated through LAYOUT_IDS into a small index from 1
 * to 35, and that index picks a switch case. In that case, the view's tag string selects the exact
 * binding class, including separate classes for screen-height variants of two layouts. Unknown ids
 * yield null, while a known id with a missing or unexpected tag throws. collectDependencies names
 * one more mapper for layouts outside this table, and the tag and BR-name lookups report nothing
 * as known.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.databinding.AddImageItemBinding;
import app.ui.databinding.AlbumImageBindingImpl;
import app.ui.databinding.AlbumImageItemBindingImpl;
import app.ui.databinding.CoordinatorBindingImpl;
import app.ui.databinding.FacebookAlbumItemBindingImpl;
import app.ui.databinding.FacebookAlbumsBinding;
import app.ui.databinding.FacebookPhotosBindingImpl;
import app.ui.databinding.FacebookReferralBinding2;
import app.ui.databinding.FragmentCardProfileBinding;
import app.ui.databinding.FragmentEditProfileBinding;
import app.ui.databinding.FragmentMatchFindingBinding2;
import app.ui.databinding.FragmentMatchFoundBinding;
import app.ui.databinding.FragmentVoiceIntroOnboardingBinding;
import app.ui.databinding.ImageFabBinding;
import app.ui.databinding.ItemFacebookPhotoBinding;
import app.ui.databinding.ItemMatchAlbumImageBindingImpl;
import app.ui.databinding.ItemVoiceIntroPromptOptionBinding;
import app.ui.databinding.MatchProfileActionsBinding;
import app.ui.databinding.MorePicturesRequiredBinding;
import app.ui.databinding.PicturesRequiredBindingImplB;
import app.ui.databinding.PicturesRequiredBindingImplC;
import app.ui.databinding.ProfileBioBindingImpl;
import app.ui.databinding.ProfileImageItemBindingImpl;
import app.ui.databinding.ProfileImageItemBinding2;
import app.ui.databinding.ProfilePhotoBinding;
import app.ui.databinding.ProfileVoiceNoteBinding;
import app.ui.databinding.PromotionalCardBinding;
import app.ui.databinding.PurchaseSuperLikesBindingImpl;
import app.ui.databinding.SettingsBinding;
import app.ui.databinding.SettingsCheckRowBinding;
import app.ui.databinding.SettingsRadioBinding;
import app.ui.databinding.SettingsRangeBarBindingImpl;
import app.ui.databinding.SettingsRowBindingImpl;
import app.ui.databinding.SettingsRowHeaderBindingImpl;
import app.ui.databinding.SettingsSeekbarBindingImpl;
import app.ui.databinding.SuperLikesConfirmationBindingImpl;
import app.ui.databinding.ToolbarContainerBinding;
import app.ui.databinding.TooltipBinding;
import app.ui.databinding.VoiceIntroCardBinding;
import app.ui.databinding.VoiceIntroOnboardingCardBinding;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * General DataBinderMapper
 * */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are layout resource ids and values are the switch indices; the capacity of 35 matches the
   * number of entries put in the static block. SparseIntArray.get returns 0 for a missing key,
   * which is why indices start at 1: 0 is reserved to mean that a layout is not handled here.
   */
  public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(35);

  /**
   * Maps each layout resource id to the index used in the switches below.
   * */
  static {
    // Each index here must equal the case that builds that layout's binding in getDataBinder; for
    // example R.layout.settings_row is stored as 31 and case 31 builds SettingsRowBindingImpl.
    // Renumbering one side without the other would build the wrong binding class or throw for a
    // valid tag, and every value must stay unique and above 0.
    LAYOUT_IDS.put(R.layout.activity_frame, 1);
    LAYOUT_IDS.put(R.layout.activity_settings, 2);
    LAYOUT_IDS.put(R.layout.activity_toolbar, 3);
    LAYOUT_IDS.put(R.layout.fragment_card_profile, 4);
    LAYOUT_IDS.put(R.layout.fragment_edit_profile, 5);
    LAYOUT_IDS.put(R.layout.fragment_edit_profile_voice_note, 6);
    LAYOUT_IDS.put(R.layout.fragment_facebook_albums, 7);
    LAYOUT_IDS.put(R.layout.fragment_facebook_photos, 8);
    LAYOUT_IDS.put(R.layout.fragment_match_finding, 9);
    LAYOUT_IDS.put(R.layout.fragment_match_found, 10);
    LAYOUT_IDS.put(R.layout.fragment_more_profile_pictures_required, 11);
    LAYOUT_IDS.put(R.layout.fragment_order_confirmation, 12);
    LAYOUT_IDS.put(R.layout.fragment_purchase_super_likes, 13);
    LAYOUT_IDS.put(R.layout.fragment_referral_interstitial, 14);
    LAYOUT_IDS.put(R.layout.fragment_voice_intro_onboarding, 15);
    LAYOUT_IDS.put(R.layout.item_facbook_photo, 16);
    LAYOUT_IDS.put(R.layout.item_facebook_album, 17);
    LAYOUT_IDS.put(R.layout.item_insta_photo, 18);
    LAYOUT_IDS.put(R.layout.item_match_album_image, 19);
    LAYOUT_IDS.put(R.layout.item_match_profile, 20);
    LAYOUT_IDS.put(R.layout.item_match_profile_bio, 21);
    LAYOUT_IDS.put(R.layout.item_match_profile_image, 22);
    LAYOUT_IDS.put(R.layout.item_profile_edit_add_image, 23);
    LAYOUT_IDS.put(R.layout.item_profile_edit_album_image, 24);
    LAYOUT_IDS.put(R.layout.item_profile_edit_profile_image, 25);
    LAYOUT_IDS.put(R.layout.item_profile_edit_temp_album_image, 26);
    LAYOUT_IDS.put(R.layout.item_promotional_profile, 27);
    LAYOUT_IDS.put(R.layout.item_voice_intro_prompt_option, 28);
    LAYOUT_IDS.put(R.layout.settings_radio, 29);
    LAYOUT_IDS.put(R.layout.settings_rangebar, 30);
    LAYOUT_IDS.put(R.layout.settings_row, 31);
    LAYOUT_IDS.put(R.layout.settings_row_header, 32);
    LAYOUT_IDS.put(R.layout.settings_row_switch, 33);
    LAYOUT_IDS.put(R.layout.settings_seekbar, 34);
    LAYOUT_IDS.put(R.layout.tooltip, 35);
  }

  /** Returns the mappers this mapper depends on. */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    // The base adapters mapper from the androidx data binding library is the only dependency
    // listed, so layouts absent from LAYOUT_IDS can still be resolved by it when this mapper
    // returns null.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Creates the binding for a layout with a single root view, checking the view's layout tag.
   *
   * @param component the DataBindingComponent used by data binding
   * @param view the root view of the layout
   * @param layoutId Id layout
   * @return ViewDataBinding instance of the data binding, or null for an unknown layout
   *
   * */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that was never registered comes back as 0 and skips straight to the null return.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    // Only known layouts are examined; an unknown id returns null so a caller can try a dependent
    // mapper from collectDependencies() instead.
    if(localizedLayoutId > 0) {
      // The tag is a string of the form folder/layoutname_0, for example layout/settings_row_0,
      // and the folder part tells which resource variant was inflated. A view with no tag is
      // treated as an error, not as an unknown layout.
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        // Every case either returns a binding on an exact tag match or throws
        // IllegalArgumentException, so a registered layout with a wrong tag fails loudly instead
        // of returning null; the message carries the received tag to show which variant arrived.
        switch(localizedLayoutId) {
          case 1:
            if("layout/activity_frame_0".equals(tag)) {
              return new CoordinatorBindingImpl(component, view);
            }

            // Cases with one variant accept only the default-folder tag, so a tag from any other
            // folder, even for the same layout name, lands on this throw.
            throw new IllegalArgumentException("The tag for activity_frame is invalid. Received: " + tag);
          case 2:
            if("layout/activity_settings_0".equals(tag)) {
              return new SettingsBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
          case 3:
            if("layout/activity_toolbar_0".equals(tag)) {
              return new ToolbarContainerBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for activity_toolbar is invalid. Received: " + tag);
          case 4:
            if("layout/fragment_card_profile_0".equals(tag)) {
              return new FragmentCardProfileBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_card_profile is invalid. Received: " + tag);
          case 5:
            if("layout/fragment_edit_profile_0".equals(tag)) {
              return new FragmentEditProfileBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_edit_profile is invalid. Received: " + tag);
          case 6:
            if("layout/fragment_edit_profile_voice_note_0".equals(tag)) {
              return new ProfileVoiceNoteBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_edit_profile_voice_note is invalid. Received: " + tag);
          case 7:
            if("layout/fragment_facebook_albums_0".equals(tag)) {
              return new FacebookAlbumsBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_facebook_albums is invalid. Received: " + tag);
          case 8:
            if("layout/fragment_facebook_photos_0".equals(tag)) {
              return new FacebookPhotosBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_facebook_photos is invalid. Received: " + tag);
          case 9:
            if("layout/fragment_match_finding_0".equals(tag)) {
              return new FragmentMatchFindingBinding2(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_match_finding is invalid. Received: " + tag);
          case 10:
            if("layout/fragment_match_found_0".equals(tag)) {
              return new FragmentMatchFoundBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_match_found is invalid. Received: " + tag);
          case 11:
            // This layout has four variants, the default folder plus the height-qualified folders
            // h400dp, h600dp and h700dp, and each maps to its own binding class. Because the tags
            // are compared for exact equality, the order of these checks does not change the
            // result.
            if("layout/fragment_more_profile_pictures_required_0".equals(tag)) {
              return new MorePicturesRequiredBinding(component, view);
            }

            if("layout-h400dp/fragment_more_profile_pictures_required_0".equals(tag)) {
              return new app.ui.databinding.PicturesRequiredBindingImpl(component, view);
            }

            if("layout-h700dp/fragment_more_profile_pictures_required_0".equals(tag)) {
              return new PicturesRequiredBindingImplC(component, view);
            }

            // Reversed test: any tag other than the four known ones throws here, and only the
            // h600dp tag reaches the return of PicturesRequiredBindingImplB below.
            if(!"layout-h600dp/fragment_more_profile_pictures_required_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_more_profile_pictures_required is invalid. Received: " + tag);
            }

            return new PicturesRequiredBindingImplB(component, view);
          case 12:
            if("layout/fragment_order_confirmation_0".equals(tag)) {
              return new SuperLikesConfirmationBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_order_confirmation is invalid. Received: " + tag);
          case 13:
            if("layout/fragment_purchase_super_likes_0".equals(tag)) {
              return new PurchaseSuperLikesBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_purchase_super_likes is invalid. Received: " + tag);
          case 14:
            if("layout/fragment_referral_interstitial_0".equals(tag)) {
              return new FacebookReferralBinding2(component, view);
            }

            throw new IllegalArgumentException("The tag for fragment_referral_interstitial is invalid. Received: " + tag);
          case 15:
            // Four height variants again, checked in a different order from case 11; for example
            // the tag layout-h600dp/fragment_voice_intro_onboarding_0 fails the first two tests
            // and returns VoiceIntroOnboardingCardBinding.
            if("layout-h400dp/fragment_voice_intro_onboarding_0".equals(tag)) {
              return new VoiceIntroCardBinding(component, view);
            }

            if("layout/fragment_voice_intro_onboarding_0".equals(tag)) {
              return new FragmentVoiceIntroOnboardingBinding(component, view);
            }

            if("layout-h600dp/fragment_voice_intro_onboarding_0".equals(tag)) {
              return new VoiceIntroOnboardingCardBinding(component, view);
            }

            // Only the h700dp tag gets past this check, so it is the sole path to the binding
            // built on the return below.
            if(!"layout-h700dp/fragment_voice_intro_onboarding_0".equals(tag)) {
              throw new IllegalArgumentException("The tag for fragment_voice_intro_onboarding is invalid. Received: " + tag);
            }

            return new app.ui.databinding.FragmentVoiceIntroOnboardingH700dpBinding(component, view);
          case 16:
            if("layout/item_facbook_photo_0".equals(tag)) {
              return new ItemFacebookPhotoBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for item_facbook_photo is invalid. Received: " + tag);
          case 17:
            if("layout/item_facebook_album_0".equals(tag)) {
              return new FacebookAlbumItemBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for item_facebook_album is invalid. Received: " + tag);
          case 18:
            if("layout/item_insta_photo_0".equals(tag)) {
              return new AlbumImageBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for item_insta_photo is invalid. Received: " + tag);
          case 19:
            if("layout/item_match_album_image_0".equals(tag)) {
              return new ItemMatchAlbumImageBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for item_match_album_image is invalid. Received: " + tag);
          case 20:
            if("layout/item_match_profile_0".equals(tag)) {
              return new MatchProfileActionsBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for item_match_profile is invalid. Received: " + tag);
          case 21:
            if("layout/item_match_profile_bio_0".equals(tag)) {
              return new ProfileBioBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for item_match_profile_bio is invalid. Received: " + tag);
          case 22:
            if("layout/item_match_profile_image_0".equals(tag)) {
              return new ProfilePhotoBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for item_match_profile_image is invalid. Received: " + tag);
          case 23:
            if("layout/item_profile_edit_add_image_0".equals(tag)) {
              return new ProfileImageItemBinding2(component, view);
            }

            throw new IllegalArgumentException("The tag for item_profile_edit_add_image is invalid. Received: " + tag);
          case 24:
            if("layout/item_profile_edit_album_image_0".equals(tag)) {
              return new AlbumImageItemBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for item_profile_edit_album_image is invalid. Received: " + tag);
          case 25:
            if("layout/item_profile_edit_profile_image_0".equals(tag)) {
              return new ProfileImageItemBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for item_profile_edit_profile_image is invalid. Received: " + tag);
          case 26:
            if("layout/item_profile_edit_temp_album_image_0".equals(tag)) {
              return new ImageFabBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for item_profile_edit_temp_album_image is invalid. Received: " + tag);
          case 27:
            if("layout/item_promotional_profile_0".equals(tag)) {
              return new PromotionalCardBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for item_promotional_profile is invalid. Received: " + tag);
          case 28:
            if("layout/item_voice_intro_prompt_option_0".equals(tag)) {
              return new ItemVoiceIntroPromptOptionBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for item_voice_intro_prompt_option is invalid. Received: " + tag);
          case 29:
            if("layout/settings_radio_0".equals(tag)) {
              return new SettingsRadioBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for settings_radio is invalid. Received: " + tag);
          case 30:
            if("layout/settings_rangebar_0".equals(tag)) {
              return new SettingsRangeBarBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for settings_rangebar is invalid. Received: " + tag);
          case 31:
            if("layout/settings_row_0".equals(tag)) {
              return new SettingsRowBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for settings_row is invalid. Received: " + tag);
          case 32:
            if("layout/settings_row_header_0".equals(tag)) {
              return new SettingsRowHeaderBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for settings_row_header is invalid. Received: " + tag);
          case 33:
            if("layout/settings_row_switch_0".equals(tag)) {
              return new SettingsCheckRowBinding(component, view);
            }

            throw new IllegalArgumentException("The tag for settings_row_switch is invalid. Received: " + tag);
          case 34:
            if("layout/settings_seekbar_0".equals(tag)) {
              return new SettingsSeekbarBindingImpl(component, view);
            }

            throw new IllegalArgumentException("The tag for settings_seekbar is invalid. Received: " + tag);
          case 35:
            if("layout/tooltip_0".equals(tag)) {
              // TooltipBinding is built from an array of root views, so the single root is wrapped
              // in a one-element array, giving the same constructor call as the multi-root
              // overload below.
              return new TooltipBinding(component, new View[]{view});
            }

            throw new IllegalArgumentException("The tag for tooltip is invalid. Received: " + tag);
        }
      }
    }

    // All cases from 1 to 35 return or throw, so this line is reached only for an id missing from
    // LAYOUT_IDS.
    return null;
  }

  /**
   * Overload for layouts inflated with several root views, where the binding is chosen from the
   * tag of the first root. A null or empty array returns null before any lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views != null && views.length != 0) {
      int localizedLayoutId = LAYOUT_IDS.get(layoutId);
      if(localizedLayoutId > 0) {
        // Only views[0] decides the variant; the remaining roots are passed on to the binding as
        // they are.
        Object tag = views[0].getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }

        // Only tooltip has a multi-root case. Any other registered layout falls out of this switch
        // and gets null; for example settings_row maps to 31, matches no case, and reaches the
        // return null below.
        switch(localizedLayoutId) {
          case 35:
            if("layout/tooltip_0".equals(tag)) {
              // The whole array is passed, so the binding receives every root view, not only the
              // tagged first one.
              return new TooltipBinding(component, views);
            }

            throw new IllegalArgumentException("The tag for tooltip is invalid. Received: " + tag);
        }
      }
    }

    return null;
  }

  /**
   * Maps a layout tag to its layout id. The shrunk app kept no tag table (nothing called this),
   * so every tag is reported as unknown, the answer the mapper contract gives for a foreign tag.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning 0 uses the same not-found value that LAYOUT_IDS.get gives for a missing key.
    return 0;
  }

  /**
   * Maps a BR id to its name. No BR name table was kept either, so every id is unknown (null).
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Any localId, valid or not, yields null, so no caller can turn a binding id back into a name
    // through this mapper.
    return null;
  }
}
