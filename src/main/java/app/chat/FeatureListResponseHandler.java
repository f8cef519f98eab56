package app.chat;

import app.commands.ServerRequest;
import app.core.text.TextFormatter;

import e.i.l.a;

import f.e.d.h.d_2;

import java.util.LinkedList;
import java.util.List;

public final class FeatureListResponseHandler implements ServerRequest.ResponseHandler {

    @Override
    public boolean onResponse(String command, String... data) {

        try {
            final List<a> features = new LinkedList<a>();
            if (data.length > 0) {
                for (int i = 0; i < data.length; i++) {
                    String[] featureRecord = data[i].split(String.valueOf('\u0002'));
                    features.add(new a(featureRecord[0], TextFormatter.parseInt(featureRecord[1])));
                }
            }
            FeatureFlags.applyFeatures(features);
        } catch (TextFormatter.NumberParseException e) {
            d_2.a().c(e);
        }
        return true;
    }
}
