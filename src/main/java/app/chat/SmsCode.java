package app.chat;

/**
 * A credits purchase by SMS: the code to send, what it costs, the credits it buys and the text of
 * the message.
 */
public class SmsCode {
    public final String code;
    public final String cost;
    public final String smsText;
    public final String credits;

    public SmsCode(String code, String cost, String smsText, String credits) {
        this.code = code;
        this.cost = cost;
        this.smsText = smsText;
        this.credits = credits;
    }
}
