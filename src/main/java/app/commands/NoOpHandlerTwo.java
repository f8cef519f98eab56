/*
 * Accepts the command and does nothing with its arguments.
 */
package app.commands;

public final class NoOpHandlerTwo implements CommandHandler {
   @Override
   public void execute(String... args) {
   }
}
