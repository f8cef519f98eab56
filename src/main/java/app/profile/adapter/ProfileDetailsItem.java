/*
 * Turns a profile into display text and visibility values for the about section, computed once in
 * the constructor and held in final fields. Each visibility is 8 (View.GONE) or 0 (View.VISIBLE),
 * so the layout can bind them directly. Most fields show when their source text is non-blank.
 */
package app.profile.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;

import im.twogo.gomatch.R;

import kotlin.text.StringsKt;

import app.chat.BaseProfile;

public final class ProfileDetailsItem<T extends BaseProfile> extends BaseObservable {
    public final String aboutTitle;
    public final CharSequence bio;
    public final int bioVisibility;
    public final CharSequence education;
    public final int educationVisibility;
    public final CharSequence location;
    public final int locationVisibility;
    public final String lookingFor;
    public final int lookingForVisibility;
    public final CharSequence occupation;
    public final int occupationVisibility;
    public final int textColor;
    public final CharSequence work;
    public final int workVisibility;

    public ProfileDetailsItem(T profile, Context context) {
        this.aboutTitle = context.getString(R.string.match_profile_about_title, profile.displayName);
        CharSequence charSequence = profile.bio;
        boolean isEmptyText = false;
        boolean flag;
        if (charSequence == null || StringsKt.isBlank(charSequence)) {
            flag = true;
        } else {
            flag = false;
        }
        this.bio = charSequence;
        this.bioVisibility = flag ? 8 : 0;
        CharSequence charSequence2 = profile.location;
        this.location = charSequence2;
        this.locationVisibility = charSequence2 == null || StringsKt.isBlank(charSequence2) ? 8 : 0;
        CharSequence charSequence3 = profile.hometown;
        // The occupation field takes the profile's hometown value, and its visibility follows that
        // same value.
        this.occupation = charSequence3;
        this.occupationVisibility = !(charSequence3 == null || StringsKt.isBlank(charSequence3)) ? 0 : 8;
        String str = profile.lookingForStatus;
        // lookingForStatus is parsed as an index into the looking-for string array. A non-numeric
        // or out-of-range value throws here.
        this.lookingFor = (str == null || StringsKt.isBlank(str)) ? null : context.getResources().getStringArray(R.array.profile_looking_for_array)[Integer.parseInt(str)];
        String str2 = profile.lookingForStatus;
        // Shown only for a positive index. For example, "2" is visible, while "0" still resolves
        // text but stays gone.
        this.lookingForVisibility = (str2 == null || StringsKt.isBlank(str2)) ? 8 : Integer.parseInt(str2) > 0 ? 0 : 8;
        CharSequence str3 = null;
        // str is reused. With no graduation year, the education text is used unchanged.
        if (profile.graduationYear == null) {
            str = null;
        } else {
            CharSequence charSequence4 = profile.education;
            if (charSequence4 == null) {
                str = null;
            } else {
                // Education "Arts" with a year set gives "Arts, " followed by the year.
                str = charSequence4 + ", " + profile.graduationYear;
            }
            if (str == null) {
                // Reached when the year is set but education is null, so the graduated string is
                // formatted with the year alone.
                str = context.getString(R.string.match_profile_graduated, profile.graduationYear);
            }
        }
        this.education = str == null ? profile.education : str;
        CharSequence charSequence5 = profile.education;
        // Visibility depends on education alone, so a year-only entry builds text but stays
        // hidden.
        this.educationVisibility = (charSequence5 == null || StringsKt.isBlank(charSequence5)) ? 8 : 0;
        CharSequence charSequence6 = profile.jobTitle;
        // A title with a name uses the combined work string, a title alone is used as is, and a
        // name alone falls through to jobName on the next assignment.
        if (charSequence6 != null) {
            if (profile.jobName != null) {
                str3 = context.getString(R.string.match_profile_work_title, charSequence6, profile.jobName);
            }
            if (str3 == null) {
                str3 = charSequence6;
            }
        }
        this.work = str3 == null ? profile.jobName : str3;
        CharSequence charSequence7 = profile.jobName;
        // Work is hidden only when both jobName and jobTitle are null or blank.
        if (charSequence7 == null || StringsKt.isBlank(charSequence7)) {
            CharSequence charSequence8 = profile.jobTitle;
            if (charSequence8 == null || StringsKt.isBlank(charSequence8)) {
                isEmptyText = true;
            }
        }
        this.workVisibility = isEmptyText ? 8 : 0;
        this.textColor = ContextCompat.getColor(context, R.color.bio_text);
    }
}
