package app.commands;

/**
 * Each handler receives the fields of one incoming command in their order.
 */
public interface CommandHandler {
    void execute(String... strArr);
}
