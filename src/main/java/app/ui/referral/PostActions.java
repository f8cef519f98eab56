/*
 * A singleton no-argument Kotlin function that reports a socket failure to the connection manager
 * with the ALERT response mode and a true flag, then returns Unit.
 */
package app.ui.referral;

import app.commands.CommandSender;
import app.connection.ConnectionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PostActions extends Lambda<Unit> implements Function0<Unit> {
   public static final PostActions INSTANCE = new PostActions();

   public PostActions() {
      // An arity of 0 matches Function0.
      super(0);
   }

   @Override
   public Unit invoke() {
      ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
      return Unit.INSTANCE;
   }
}
