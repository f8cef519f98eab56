/*
 * Callback notified with a profile, its match tab type and text.
 */
package app.profile.adapter;

import app.chat.BaseProfile;
import app.matching.ui.MatchTabType;

public interface ProfileActionListener {
    void onProfileAction(BaseProfile baseProfile, MatchTabType matchTabType, String str);
}
