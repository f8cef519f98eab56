// Stand-in chat server (see ChatServer): what the server asks of a user, and the answers it keeps.
// - The phonebook: a user an admin's call marked (wantPhonebook) is asked after login (UAPC → UAP)
//   until the phonebook is uploaded, or again when an admin's call asks (askForPhonebook); the
//   upload (UAP name\x03number...) is stored, a refusal (UAPD) counted.
// - The SMS prompt an admin's call sends (SMSICR <id> <number> <text> <title> <message> <confirm>
//   <cancel>); the client's answer (SMSICRR <id> 0 declined, or 1 <code> failed) is stored.
// - The rating prompt an admin's call sends (USRP <tag> <title> <message> <threshold>); the rating
//   and feedback the client sends (USRP <tag> <rating> [text]) are stored, a postponement or
//   refusal (USRD <tag>) too.
// - The referral link: CALR <tag> <campaign> <username> <referrer> → CALRR <tag> <campaign> <link>,
//   with a link made for this user (the same one each time); an invite the user shared with it
//   (CAI "" 0 <link> <referrer>) is stored.
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ChatServer.Session;

public final class PromptCommands {

    /** Users the server wants the phonebook of. */
    public final Set<String> phonebookWanted = ConcurrentHashMap.newKeySet();
    /** Uploaded phonebooks by username: each contact as {name, number}. */
    public final Map<String, List<String[]>> phonebooks = new ConcurrentHashMap<>();
    /** Phonebook prompts sent and refusals received, by username. */
    public final Map<String, AtomicInteger> phonebookPrompts = new ConcurrentHashMap<>(), phonebookRefusals = new ConcurrentHashMap<>();
    /** SMS prompts by id: the username; and the answers by id: SMSICRR's fields after the id. */
    public final Map<String, String> smsPrompts = new ConcurrentHashMap<>();
    public final Map<String, String[]> smsAnswers = new ConcurrentHashMap<>();
    /** Rating prompts by tag: the username; the ratings by tag: {rating, feedback or ""}; USRD's tags. */
    public final Map<String, String> ratingPrompts = new ConcurrentHashMap<>();
    public final Map<String, String[]> ratings = new ConcurrentHashMap<>();
    public final List<String> ratingsPutOff = new CopyOnWriteArrayList<>();
    /** Each user's referral link, and the invites shared: {username, link, referrer}. */
    public final Map<String, String> referralLinks = new ConcurrentHashMap<>();
    public final List<String[]> invites = new CopyOnWriteArrayList<>();
    private final ChatServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);

    private PromptCommands(ChatServer server) {
        this.server = server;
    }

    static PromptCommands register(ChatServer server) {
        PromptCommands prompts = new PromptCommands(server);
        server.handlers.put("UAPC", (session, args) -> {
            String user = session.account == null ? null : session.account.username;
            if (user != null && prompts.phonebookWanted.contains(user) && !prompts.phonebooks.containsKey(user)) {
                prompts.sendPhonebookPrompt(session);
            }
        });
        server.handlers.put("UAP", (session, args) -> {
            if (session.account != null) {
                List<String[]> contacts = new CopyOnWriteArrayList<>();
                for (String contact : args) {
                    contacts.add(contact.split("\u0003", 2));
                }
                prompts.phonebooks.put(session.account.username, contacts);
            }
        });
        server.handlers.put("UAPD", (session, args) -> {
            if (session.account != null) {
                prompts.phonebookRefusals.computeIfAbsent(session.account.username, u -> new AtomicInteger()).incrementAndGet();
            }
        });
        server.handlers.put("SMSICRR", (session, args) -> {
            if (prompts.smsPrompts.containsKey(args[0])) {
                prompts.smsAnswers.put(args[0], Arrays.copyOfRange(args, 1, args.length));
            }
        });
        server.handlers.put("USRP", (session, args) -> {
            if (session.account != null && session.account.username.equals(prompts.ratingPrompts.get(args[0]))) {
                prompts.ratings.put(args[0], new String[] {args[1], args.length > 2 ? args[2] : ""});
            }
        });
        server.handlers.put("USRD", (session, args) -> {
            if (session.account != null && session.account.username.equals(prompts.ratingPrompts.get(args[0]))) {
                prompts.ratingsPutOff.add(args[0]);
            }
        });
        server.handlers.put("CALR", (session, args) -> {
            if (session.account != null) {
                String link = prompts.referralLinks.computeIfAbsent(session.account.username,
                        u -> "https://" + ChatServer.DOMAIN + "/invite/" + server.randomText(6).replaceAll("[^A-Za-z0-9]", "x"));
                session.send("CALRR", args[0], args[1], link);
            }
        });
        server.handlers.put("CAI", (session, args) -> {
            if (session.account != null && args[2].equals(prompts.referralLinks.get(session.account.username))) {
                prompts.invites.add(new String[] {session.account.username, args[2], args[3]});
            }
        });
        return prompts;
    }

    /** An admin's call: the server wants this user's phonebook; it asks after each login until it has it. */
    public void wantPhonebook(String username) {
        phonebookWanted.add(username);
    }

    /** An admin's call: asks the user's online clients for the phonebook now. */
    public void askForPhonebook(String username) throws IOException {
        for (Session session : server.sessionsOf(username)) {
            sendPhonebookPrompt(session);
        }
    }

    /** An admin's call: asks the user to send an SMS with the text to the number; returns the prompt's id. */
    public String askForSms(String username, String number, String text, String title, String message, String confirm,
                            String cancel) throws IOException {
        String id = String.valueOf(nextId.getAndIncrement());
        smsPrompts.put(id, username);
        for (Session session : server.sessionsOf(username)) {
            session.send("SMSICR", id, number, text, title, message, confirm, cancel);
        }
        return id;
    }

    /**
     * An admin's call: asks the user to rate the app; ratings from the threshold up are for the
     * store. Returns the prompt's tag.
     */
    public String askForRating(String username, String title, String message, int threshold) throws IOException {
        String tag = "rate" + nextId.getAndIncrement();
        ratingPrompts.put(tag, username);
        for (Session session : server.sessionsOf(username)) {
            session.send("USRP", tag, title, message, String.valueOf(threshold));
        }
        return tag;
    }

    private void sendPhonebookPrompt(Session session) throws IOException {
        phonebookPrompts.computeIfAbsent(session.account.username, u -> new AtomicInteger()).incrementAndGet();
        session.send("UAP");
    }
}
