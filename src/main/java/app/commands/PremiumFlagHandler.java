/*
 * Queues a voice-intro onboarding action whose flag is true only when the first argument parses to
 * exactly 1.
 */
package app.commands;

import app.profile.adapter.VoiceIntroOnboardingAction;

import app.chat.MessageDispatcher;

public final class PremiumFlagHandler implements CommandHandler {
   @Override
   public void execute(String... args) {
      int premium = Integer.parseInt(args[0]);
      MessageDispatcher.instance.enqueue(new VoiceIntroOnboardingAction(premium == 1), false);
   }
}
