/*
 * Handles the result of the Facebook share dialog opened by FacebookReferralViewModel.deliver. On
 * success it sends a CAI command with the shared link and referrer id, marks the reward as granted
 * and notifies two bound properties. A cancel dismisses the sheet, and an error shows a toast and
 * then dismisses it.
 */
package im.twogo.godroid.ui.referral;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;

public final class ShareCallback implements FacebookCallback<Sharer.Result> {

    public final String link;
    public final FacebookReferralViewModel viewModel;

    public ShareCallback(@NonNull String link, @NonNull FacebookReferralViewModel viewModel) {
        this.link = link;
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(@Nullable Sharer.Result result) {
        // Sent with ALERT response mode and high priority; the referrer id goes as a string
        // argument after the tag and the link.
        CommandSender.sendWithArgs(null,
                null,
                ConnectionManager.LoginState.AUTO_LOGIN,
                CommandSender.ResponseMode.ALERT,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "CAI",
                "",
                "0",
                link,
                String.valueOf(viewModel.referrerId));
        viewModel.rewardGranted = true;
        viewModel.notifyPropertyChanged(20);
        viewModel.notifyPropertyChanged(17);
    }

    @Override
    public void onCancel() {
        // A detached view model has a null fragment, so nothing is dismissed in that case.
        if (viewModel.fragment != null) viewModel.fragment.dismiss();
    }

    @Override
    public void onError(@NonNull FacebookException error) {
        // The fragment may already be detached, in which case no toast is shown.
        if (viewModel.fragment != null && viewModel.fragment.getContext() != null) Toast.makeText(viewModel.fragment.getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        if (viewModel.fragment != null) viewModel.fragment.dismiss();
    }
}
