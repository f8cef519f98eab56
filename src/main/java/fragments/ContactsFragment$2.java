package fragments;

import app.chat.ContactItem;

public class ContactsFragment$2 {
    /**
     * Maps ContactType ordinals to switch case numbers 1 to 3; each slot is filled separately so a
     * missing constant skips only its own entry.
     */
    public static final int[] $SwitchMap$models$Contact$ContactType = new int[ContactItem.ContactType.values().length];

    static {
        try {
            $SwitchMap$models$Contact$ContactType[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$Contact$ContactType[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$models$Contact$ContactType[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
