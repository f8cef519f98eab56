package app.chat;

/**
 * The super-like packages bought by premium SMS, in the order of the purchase screen (the server
 * knows a tier by its ordinal). Each tier is texted to its own number.
 */
public enum SuperLikesTier {
    // The carriers' short codes are not in the sources: these placeholders stand in for them and
    // must be replaced by the real numbers before anything is bought.
    TIER_1("00005"),
    TIER_2("00010"),
    TIER_3("00015");

    public final String smsNumber;

    SuperLikesTier(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public final String getSmsNumber() {
        return this.smsNumber;
    }
}
