/*
 * Click callback for the add-photo entry of the profile edit list. When the connection reports a
 * logged-in state, it flags the view model to ignore results and opens the image selector with
 * request code 128 and an empty options bundle. Otherwise it raises the socket-failure alert. Both
 * paths return Unit.
 */
package app.profile.adapter;

import android.os.Bundle;
import android.view.View;

import app.commands.CommandSender;
import app.connection.ConnectionManager;

import im.twogo.godroid.activities.ProfileImageSelectorActivity;
import im.twogo.godroid.ui.profile.ProfileEditViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AddPhotoClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
    public final ProfileEditViewModel viewModel;

    public AddPhotoClickHandler(ProfileEditViewModel profileEditViewModel) {
        // Arity 1 matches the single View argument that invoke receives.
        super(1);
        this.viewModel = profileEditViewModel;
    }

    @Override
    public Unit invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            viewModel.ignoreResult = true;
            Bundle options = new Bundle();
            ProfileImageSelectorActivity.startActivityForResult(viewModel.fragment, 128, options, false);
        } else {
            ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
        }
        return Unit.INSTANCE;
    }


    }
