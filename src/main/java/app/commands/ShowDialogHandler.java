/*
 * Ignores its arguments and queues a phonebook-add action, passing true as the enqueue flag.
 */
package app.commands;

import app.core2.PhonebookAddAction;

import app.chat.MessageDispatcher;

public final class ShowDialogHandler implements CommandHandler {
   @Override
   public void execute(String... args) {
      PhonebookAddAction action = new PhonebookAddAction();
      MessageDispatcher.instance.enqueue(action, true);
   }
}
