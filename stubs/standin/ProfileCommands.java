// Stand-in chat server (see ChatServer): profiles and photos. Another user's profile (PG2 → PG2R)
// from the server's copy of that account; the profile editor's fields (PFE → PFE with each field's
// editable state, PFNEE, PFW, PFVG with the values, REGSLG with the server's states, VNLG → VNLGR),
// checked as the user types (FV) and saved one by one (PFU) by the server's rules: gender and date
// of birth can be set once, a date of birth must give an age of 18 or more, a city and a state must
// be in the server's list of places; city search in that list (PFCILG → PFCILGR). Photos: uploads
// in IS chunks, then PIU (profile photo) or PAIU/PAIU2 (album slot), stored as uploaded and served
// back by id (IG → IGR and binary type-1 parts; IG2 → IG2R, binary type-30 parts and IG2RE); the
// owner and the owner's matches hear of a new photo (PIUT, PAIUT); PAID deletes an album photo
// (PAIDR). After each change the owner's clients get the changed profile (MPG2R). Loading the own
// profile may raise the server's prompts: a display name for an account without one (DNNS, saved
// with PFU displayName) and more photos when they are required (PPMR). Voice intros: the prompts
// the recording screen offers, from the server's list (VNPLG → VNPLGR); PFU voiceNote with a file
// the user uploaded (FileCommands) makes it the voice intro (an empty id removes it), carried in
// MPG2R, PG2R and the swipe deck's cards.
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ChatServer.Account;
import standin.ChatServer.Handler;
import standin.ChatServer.Image;
import standin.ChatServer.Session;
import standin.ChatServer.StoredFile;

final class ProfileCommands {

    /** The editor's fields, in the order of the client's PFE and PFVG. */
    static final String[] FIELDS = {"bio", "gender", "birthday", "state", "city", "lookingFor", "jobTitle", "jobName",
            "schoolUniversityGraduationYear", "schoolUniversityName", "voiceNote"};
    /** The states the server knows: key, name. */
    static final String[][] STATES = {{"WC", "Western Cape"}, {"GP", "Gauteng"}, {"KZN", "KwaZulu-Natal"}};
    /** The cities the server knows: id, name, state. */
    static final String[][] CITIES = {{"101", "Cape Town", "WC"}, {"102", "Stellenbosch", "WC"}, {"103", "George", "WC"},
            {"201", "Johannesburg", "GP"}, {"202", "Pretoria", "GP"}, {"203", "Soweto", "GP"},
            {"301", "Durban", "KZN"}, {"302", "Pietermaritzburg", "KZN"}};
    /** The longest voice intro, in seconds. */
    static final int VOICE_INTRO_SECONDS = 30;
    /** What the recording screen suggests talking about: prompt, emoji. */
    static final String[][] VOICE_INTRO_PROMPTS = {{"The best trip I ever took", "\u2708\uFE0F"},
            {"What makes me laugh", "\uD83D\uDE02"}, {"My perfect Sunday", "\u2600\uFE0F"}};
    /** Bytes of an image in one binary part. */
    static final int PART_SIZE = 16 * 1024;

    private ProfileCommands() {
    }

    static void register(ChatServer server) {
        server.handlers.put("PG2", (session, args) -> {
            Account a = session.account;
            Account other = server.account(args[1]);
            if (a == null || other == null) {
                return;
            }
            session.send("PG2R", args[0], other.username, other.profileImageId, String.valueOf(other.albumSizeCap),
                    album(server, other), other.displayName, distance(a, other), other.bio, String.valueOf(other.age()),
                    other.gender, other.jobTitle + '\u0002' + other.company, other.school + '\u0002' + other.graduationYear,
                    other.location, other.hometown, other.lookingFor, "0", voiceIntro(other));
        });

        // ----- the editor -----
        server.handlers.put("PFE", (session, args) -> {
            Account a = session.account;
            if (a == null) {
                return;
            }
            String[] states = new String[args.length];
            states[0] = args[0];
            for (int i = 1; i < args.length; i++) {
                states[i] = String.valueOf(editableState(a, args[i]));
            }
            session.send("PFE", states);
        });
        server.handlers.put("PFW", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                session.send("PFW", args[0], args[1], value(a, args[1]), editableState(a, args[1]) == 0 ? warning(args[1]) : "");
            }
        });
        server.handlers.put("PFNEE", (session, args) -> {
            Account a = session.account;
            if (a != null) {
                session.send("PFNEE", args[0], args[1], value(a, args[1]), whyNotEditable(args[1]));
            }
        });
        server.handlers.put("PFVG", (session, args) -> {
            Account a = session.account;
            if (a == null) {
                return;
            }
            String[] values = new String[args.length];
            values[0] = args[0];
            for (int i = 1; i < args.length; i++) {
                values[i] = value(a, args[i]);
            }
            session.send("PFVG", values);
        });
        server.handlers.put("REGSLG", (session, args) -> {
            List<String> reply = new ArrayList<>();
            reply.add(args.length > 0 ? args[0] : "");
            for (String[] state : STATES) {
                reply.add(state[0] + '\u0002' + state[1]);
            }
            session.send("REGSLG", reply.toArray(new String[0]));
        });
        server.handlers.put("VNLG", (session, args) -> session.send("VNLGR", args[0], String.valueOf(VOICE_INTRO_SECONDS)));
        server.handlers.put("VNPLG", (session, args) -> {
            List<String> reply = new ArrayList<>();
            reply.add(args[0]);
            for (String[] prompt : VOICE_INTRO_PROMPTS) {
                reply.add(prompt[0] + '\u0002' + prompt[1]);
            }
            session.send("VNPLGR", reply.toArray(new String[0]));
        });
        server.handlers.put("FV", (session, args) -> {
            String problem = problem(args[1], args[2]);
            if (problem == null) {
                session.send("FV", args[0], args[1], "1");
            } else {
                session.send("FV", args[0], args[1], "0", problem);
            }
        });
        server.handlers.put("PFU", (session, args) -> {
            Account a = session.account;
            if (a == null) {
                return;
            }
            if ("voiceNote".equals(args[1])) {
                storeVoiceIntro(server, session, args);
                return;
            }
            String field = args[1], value = args[2];
            int editable = editableState(a, field);
            if (editable != 0 && editable != 1) {
                session.send("PFU", args[0], field, "3");
            } else if (problem(field, value) != null) {
                session.send("PFU", args[0], field, "1");
            } else {
                synchronized (server) {
                    store(a, field, value);
                }
                session.send("PFU", args[0], field, "2");
                profileChanged(server, a);
            }
        });
        server.handlers.put("PFCILG", (session, args) -> {
            List<String> reply = new ArrayList<>();
            reply.add(args[0]);
            String query = args[1].trim().toLowerCase(Locale.US);
            for (String[] city : CITIES) {
                if (!query.isEmpty() && city[1].toLowerCase(Locale.US).contains(query)) {
                    reply.add(city[0] + '\u0002' + city[1]);
                }
            }
            session.send("PFCILGR", reply.toArray(new String[0]));
        });

        // ----- photos -----
        Map<Session, Map<String, byte[][]>> uploads = new ConcurrentHashMap<>();
        server.handlers.put("IS", (session, args) -> {
            byte[][] chunks = uploads.computeIfAbsent(session, s -> new ConcurrentHashMap<>())
                    .computeIfAbsent(args[0], id -> new byte[Integer.parseInt(args[1])][]);
            chunks[Integer.parseInt(args[2])] = Base64.getDecoder().decode(args[3]);
        });
        server.handlers.put("PIU", (session, args) -> {
            Account a = session.account;
            byte[] bytes = upload(uploads, session, args[0]);
            if (a == null || bytes == null) {
                return;
            }
            Image image = server.addImage(bytes, crop(args, 1));
            synchronized (server) {
                a.profileImageId = image.id;
                a.photosRequired = false;
            }
            tellOwnerAndMatches(server, a, "PIUT", a.jid(), image.id, String.valueOf(System.currentTimeMillis()));
            profileChanged(server, a);
        });
        ChatServer.Handler albumUpload = (session, args) -> {
            Account a = session.account;
            byte[] bytes = upload(uploads, session, args[0]);
            if (a == null) {
                return;
            }
            boolean withVersion = args.length > 7;
            String reply = withVersion ? "PAIUR" : "PAIU2R";
            int slot = Integer.parseInt(args[1]);
            Image image;
            synchronized (server) {
                if (bytes == null || slot < 0 || slot > a.album.size() || slot >= a.albumSizeCap) {
                    image = null;
                } else {
                    image = server.addImage(bytes, crop(args, withVersion ? 4 : 3));
                    if (slot == a.album.size()) {
                        a.album.add(image.id);
                    } else {
                        a.album.set(slot, image.id);
                    }
                    a.photosRequired = false;
                }
            }
            if (image == null) {
                session.send(reply, args[0], args[1], "1");
                return;
            }
            session.send(reply, args[0], args[1], "0");
            tellOwnerAndMatches(server, a, "PAIUT", a.jid(), String.valueOf(slot), image.id, image.hash(),
                    String.valueOf(System.currentTimeMillis()));
            profileChanged(server, a);
        };
        server.handlers.put("PAIU", albumUpload);
        server.handlers.put("PAIU2", albumUpload);
        server.handlers.put("PAID", (session, args) -> {
            Account a = session.account;
            if (a == null) {
                return;
            }
            int slot = Integer.parseInt(args[1]);
            boolean deleted;
            synchronized (server) {
                deleted = slot >= 0 && slot < a.album.size();
                if (deleted) {
                    a.album.remove(slot);
                }
            }
            if (deleted) {
                session.send("PAIDR", a.username, args[0], args[1]);
                profileChanged(server, a);
            }
        });
        server.handlers.put("IG", (session, args) -> {
            Image image = server.images.get(args[0]);
            if (image == null) {
                return;
            }
            int mode = "T".equals(args[1]) ? 0 : "M".equals(args[1]) ? 1 : 2;
            if (mode == 0) {
                session.send("IGR", image.id, "T", String.valueOf(image.crop[0]), String.valueOf(image.crop[1]),
                        String.valueOf(image.crop[2]), String.valueOf(image.crop[3]));
            }
            List<byte[]> frames = new ArrayList<>();
            int parts = Math.max(1, (image.bytes.length + PART_SIZE - 1) / PART_SIZE);
            for (int part = 0; part < parts; part++) {
                int from = part * PART_SIZE, to = Math.min(image.bytes.length, from + PART_SIZE);
                int partId = part;
                frames.add(SessionCommands.frame(1, out -> {
                    out.writeLong(Long.parseLong(image.id));
                    out.writeByte(mode);
                    out.writeShort(parts);
                    out.writeShort(partId);
                    out.writeInt(image.bytes.length);
                    out.write(image.bytes, from, to - from);
                }));
            }
            session.sendBinary(frames);
        });
        // IG2 also accepts a shared file offered in a chat (MediaCommands): an id names one or the other
        Handler shareDownload = server.handlers.get("IG2");
        server.handlers.put("IG2", (session, args) -> {
            Image image = server.images.get(args[1]);
            if (image == null && shareDownload != null && server.file(args[1]) != null) {
                shareDownload.handle(session, args);
                return;
            }
            if (image == null || !image.hash().equals(args[2])) {
                session.send("IG2R", args[0], args[1], args[2], "0", "0", "1");
                return;
            }
            List<byte[]> parts = FileCommands.downloadParts(image.id, image.bytes, PART_SIZE);
            session.send("IG2R", args[0], args[1], args[2], "0", "0", "0", String.valueOf(image.crop[0]),
                    String.valueOf(image.crop[1]), String.valueOf(image.crop[2]), String.valueOf(image.crop[3]),
                    String.valueOf(image.bytes.length), String.valueOf(parts.size()));
            session.sendBinary(parts);
            // the download is over
            session.send("IG2RE", image.id);
        });
    }

    /**
     * What the server asks of a user who loads the own profile: a display name when the account has
     * none (DNNS, suggesting the Facebook name), more photos when they are required (PPMR; the
     * prompt can be put off only by a user who has a profile photo).
     */
    static void prompts(ChatServer server, Session session) throws IOException {
        Account a = session.account;
        if (a.displayName == null || a.displayName.isEmpty()) {
            FacebookServer.User user = a.facebookId == null ? null : server.facebook.users.get(a.facebookId);
            session.send("DNNS", user == null ? a.username : user.name, user == null ? "" : user.email, a.profileImageId,
                    user == null ? "" : "facebook");
        }
        if (a.photosRequired) {
            session.send("PPMR", a.profileImageId.isEmpty() ? "0" : "1");
        }
    }

    /**
     * PFU voiceNote (args: tag, field, file id, hash, length in ms[, amplitudes]): a file this user
     * uploaded, with its hash and a length the server allows, becomes the voice intro; an empty id
     * removes it. Anything else is refused with a title and a message.
     */
    static void storeVoiceIntro(ChatServer server, Session session, String[] args) throws IOException {
        Account a = session.account;
        String id = args.length > 2 ? args[2] : "";
        StoredFile file = server.file(id);
        long millis = args.length > 4 && args[4].matches("[0-9]{1,9}") ? Long.parseLong(args[4]) : 0;
        if (!id.isEmpty() && (file == null || !file.owner.equals(a.username) || !file.hash.equals(args[3])
                || millis < 1 || millis > VOICE_INTRO_SECONDS * 1000L + 1000)) {
            session.send("PFU", args[0], args[1], "1", "Voice intro", "This recording can't be your voice intro. Record it again.");
            return;
        }
        synchronized (server) {
            a.voiceIntroId = id;
            a.voiceIntroKey = file == null ? "" : file.hash;
            a.voiceIntroMillis = millis;
        }
        session.send("PFU", args[0], args[1], "2");
        profileChanged(server, a);
    }

    /** The voice intro as the profile commands carry it: id, key and length in ms, or empty. */
    static String voiceIntro(Account a) {
        return a.voiceIntroId.isEmpty() ? "" : a.voiceIntroId + '\u0002' + a.voiceIntroKey + '\u0002' + a.voiceIntroMillis;
    }

    /** The album as the profile commands carry it: id and hash of each image, in slot order. */
    static String album(ChatServer server, Account account) {
        List<String> entries = new ArrayList<>();
        synchronized (server) {
            for (String id : account.album) {
                Image image = server.images.get(id);
                if (image != null) {
                    entries.add(id + '\u0003' + image.hash());
                }
            }
        }
        return String.join("\u0002", entries);
    }

    /** Kilometres between the two users' last positions, or empty when one is unknown. */
    static String distance(Account a, Account b) {
        if (a.latitude == null || b.latitude == null) {
            return "";
        }
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        long km = Math.round(6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
        return Math.max(1, km) + " km away";
    }

    /** The editable state of a field (the client's order): 0 editable, 5 not applicable, 6 unknown. */
    static int editableState(Account a, String field) {
        switch (field) {
            case "gender":
                return a.gender.isEmpty() ? 0 : 5;
            case "birthday":
                return a.birthday.isEmpty() ? 0 : 5;
            case "displayName":
                return a.displayName == null || a.displayName.isEmpty() ? 0 : 5;
            default:
                return java.util.Arrays.asList(FIELDS).contains(field) ? 0 : 6;
        }
    }

    static String whyNotEditable(String field) {
        switch (field) {
            case "gender":
                return "Your gender can't be changed once it is set.";
            case "birthday":
                return "Your date of birth can't be changed once it is set.";
            default:
                return "";
        }
    }

    /** What the editor shows under an editable field. */
    static String warning(String field) {
        switch (field) {
            case "gender":
                return "You can set your gender only once.";
            case "birthday":
                return "You can set your date of birth only once.";
            default:
                return "";
        }
    }

    /** A field's stored value as the editor takes it. */
    static String value(Account a, String field) {
        switch (field) {
            case "bio":
                return a.bio;
            case "gender":
                return "male".equals(a.gender) ? "M" : "female".equals(a.gender) ? "F" : "";
            case "birthday":
                return a.birthday;
            case "state":
                return a.state;
            case "city":
                String[] city = cityNamed(a.location);
                return city == null ? "" : city[0];
            case "lookingFor":
                return a.lookingFor.isEmpty() ? "0" : a.lookingFor;
            case "jobTitle":
                return a.jobTitle;
            case "jobName":
                return a.company;
            case "schoolUniversityGraduationYear":
                return a.graduationYear;
            case "schoolUniversityName":
                return a.school;
            default:
                return "";
        }
    }

    /** Why the server refuses the value for the field, or null when it takes it. */
    static String problem(String field, String value) {
        switch (field) {
            case "bio":
                return value.length() > 500 ? "Write at most 500 characters." : null;
            case "displayName":
                return value.trim().isEmpty() || value.length() > 30 ? "Enter a name of up to 30 characters." : null;
            case "gender":
                return "M".equals(value) || "F".equals(value) ? null : "Choose your gender.";
            case "birthday":
                LocalDate born = date(value);
                if (born == null) {
                    return "Enter a valid date of birth.";
                }
                int age = Period.between(born, LocalDate.now()).getYears();
                return age < 18 ? "You must be 18 or older." : age > 100 ? "Enter a valid date of birth." : null;
            case "state":
                for (String[] state : STATES) {
                    if (state[0].equals(value)) {
                        return null;
                    }
                }
                return "Choose a state from the list.";
            case "city":
                for (String[] city : CITIES) {
                    if (city[0].equals(value)) {
                        return null;
                    }
                }
                return "Choose a city from the list.";
            case "lookingFor":
                return value.matches("[1-4]") ? null : "Choose what you are looking for.";
            case "schoolUniversityGraduationYear":
                if (value.isEmpty()) {
                    return null;
                }
                int year = value.matches("[0-9]{4}") ? Integer.parseInt(value) : 0;
                return year >= 1940 && year <= LocalDate.now().getYear() + 10 ? null : "Enter a year between 1940 and "
                        + (LocalDate.now().getYear() + 10) + ".";
            case "jobTitle":
            case "jobName":
            case "schoolUniversityName":
                return value.length() > 50 ? "Write at most 50 characters." : null;
            default:
                return "This field can't be changed.";
        }
    }

    /** A date written year-month-day (the parts with or without leading zeros), or null. */
    static LocalDate date(String value) {
        String[] parts = value.split("-");
        try {
            return parts.length == 3 ? LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void store(Account a, String field, String value) {
        switch (field) {
            case "bio":
                a.bio = value;
                break;
            case "displayName":
                a.displayName = value.trim();
                break;
            case "gender":
                a.gender = "M".equals(value) ? "male" : "female";
                break;
            case "birthday":
                a.birthday = date(value).toString();
                break;
            case "state":
                a.state = value;
                break;
            case "city":
                for (String[] city : CITIES) {
                    if (city[0].equals(value)) {
                        a.location = city[1];
                    }
                }
                break;
            case "lookingFor":
                a.lookingFor = value;
                break;
            case "jobTitle":
                a.jobTitle = value;
                break;
            case "jobName":
                a.company = value;
                break;
            case "schoolUniversityGraduationYear":
                a.graduationYear = value;
                break;
            case "schoolUniversityName":
                a.school = value;
                break;
            default:
                break;
        }
    }

    static String[] cityNamed(String name) {
        for (String[] city : CITIES) {
            if (city[1].equals(name)) {
                return city;
            }
        }
        return null;
    }

    /** The uploaded file of the session's packet, its chunks joined, or null if one is missing. */
    static byte[] upload(Map<Session, Map<String, byte[][]>> uploads, Session session, String packetId) {
        Map<String, byte[][]> ofSession = uploads.get(session);
        byte[][] chunks = ofSession == null ? null : ofSession.remove(packetId);
        return chunks == null ? null : FileCommands.join(chunks);
    }

    static int[] crop(String[] args, int from) {
        int[] crop = new int[4];
        for (int i = 0; i < 4; i++) {
            crop[i] = Integer.parseInt(args[from + i]);
        }
        return crop;
    }

    /** Sends the command to the user's clients and to those of the user's matches. */
    static void tellOwnerAndMatches(ChatServer server, Account a, String name, String... args) {
        Set<String> users = new LinkedHashSet<>();
        users.add(a.username);
        synchronized (server) {
            users.addAll(a.matches.keySet());
        }
        for (String user : users) {
            for (Session session : server.sessionsOf(user)) {
                try {
                    session.send(name, args);
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The user's clients get the changed profile. */
    static void profileChanged(ChatServer server, Account a) {
        for (Session session : server.sessionsOf(a.username)) {
            try {
                SessionCommands.sendOwnProfile(server, session, "0");
            } catch (IOException ignored) {
            }
        }
    }
}
