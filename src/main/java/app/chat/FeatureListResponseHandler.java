package app.chat;

import app.commands.ServerRequest;
import app.core.text.TextFormatter;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedList;
import java.util.List;

public final class FeatureListResponseHandler implements ServerRequest.ResponseHandler {

    @Override
    public boolean onResponse(String command, String... data) {

        try {
            final List<Pair> features = new LinkedList<Pair>();
            if (data.length > 0) {
                for (int i = 0; i < data.length; i++) {
                    String[] featureRecord = data[i].split(String.valueOf('\u0002'));
                    features.add(new Pair(featureRecord[0], TextFormatter.parseInt(featureRecord[1])));
                }
            }
            FeatureFlags.applyFeatures(features);
        } catch (TextFormatter.NumberParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
}
