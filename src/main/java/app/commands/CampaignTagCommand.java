package app.commands;

import app.chat.CampaignListenerRegistry;
import app.chat.PairListener;
import java.util.Iterator;
import java.util.Set;

/**
 * Forwards fields 0 and 2 to every listener registered under the campaign named in field 1.
 */
public final class CampaignTagCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        CampaignListenerRegistry campaignListenerRegistry = CampaignListenerRegistry.INSTANCE;
        String str = strArr[0];
        String str2 = strArr[1];
        String str3 = strArr[2];
        // Throws a NullPointerException if the registry singleton is null.
        if (campaignListenerRegistry == null) {
            throw null;
        }
        Set set = (Set) campaignListenerRegistry.listenersByCampaign.get(str2);
        // A campaign with no registered listeners is ignored.
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                ((PairListener) it.next()).deliver(str, str3);
            }
        }
    }
}
