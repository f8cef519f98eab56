package app.push;

import f.e.b.c.m.d_2;
import f.e.b.c.m.i_2;
import f.e.d.n.q_2;

import app.core2.AppUtils2;

/**
 * Passes a fetched token on to the listener only when the task succeeded and the token is not
 * empty.
 */
public class TokenCallback implements d_2<q_2> {

    public final TokenListener listener;

    /**
     * The checker argument is accepted but not kept.
     */
    public TokenCallback(final PlayServicesChecker signature, final TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(final i_2<q_2> task) {
        if (!task.j()) {
            return;
        }

        final String token = task.h().a();

        if (AppUtils2.isNotEmpty(token)) {
            this.listener.onToken(token);
        }
    }
}
