/*
 * When run, asks the given ContactRepository to remove the contact for the stored Jid through
 * removeContactDeferred.
 */
package app.chat;

import app.core2.Jid;

public class DeferredSaveTask implements Runnable {
    public final Jid jid;
    public final ContactRepository repository;

    public DeferredSaveTask(ContactRepository repository, Jid jid) {
        this.repository = repository;
        this.jid = jid;
    }

    @Override
    public void run() {
        this.repository.removeContactDeferred(this.jid);
    }
}
