package app.commands;

import android.util.Base64;

import app.chat.FileSink;
import app.chat.MessageQueue;
import app.chat.RecordingManager;
import app.chat.ThumbnailCache;
import app.connection.ConnectionManager;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.image.loader.ImageCache;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CommandProtocol {

    public static final Map<String, CommandHandler> COMMANDS;

    public static final char UNIT_SEPARATOR = "\u001f".charAt(0);

    static {
        Map<String, CommandHandler> aMap = new HashMap<String, CommandHandler>();
        aMap.put("MW", new IgnoredMessageHandlerV3());
        aMap.put("UM", new NoOpHandlerOne());
        aMap.put("E", new ErrorDialogHandler());
        aMap.put("I", new ShowAlert());
        aMap.put("IC", new IcCommand());
        aMap.put("SMSR", new SmsSendHandler());
        aMap.put("SMSICR", new ProfileEventCommand());
        aMap.put("CTID", new TrackerIdHandler());
        aMap.put("CLG", new LoginHandler());
        aMap.put("0L", new LoginSuccessHandler());
        aMap.put("BM", new IgnoredMessageHandlerW());
        aMap.put("Z", new StopHeartbeat());
        aMap.put("Z2", new ReportRouteCommand());
        aMap.put("IPR", new ConnectServiceCommand());
        aMap.put("LO", new OpenUrlCommand());
        aMap.put("SEG", new TextColourHandler());
        aMap.put("ACS", new RoomsLimitHandler());
        aMap.put("SUS", new IgnoredMessageHandlerW3());
        aMap.put("SUT", new IgnoredMessageHandlerX0());
        aMap.put("NIU", new NoOpCommandTwo());
        aMap.put("UAP", new ShowDialogHandler());
        aMap.put("AE", new SignupResultHandler());
        aMap.put("FE", new ShowFatalError());
        aMap.put("CE", new ShowServiceError());
        aMap.put("FBLIR", new FacebookLoginResponse());
        aMap.put("FBATE", new FacebookTokenExpired());
        aMap.put("REGSLG", new ReplaceEditItems());
        aMap.put("VNLGR", new VnlgrLogHandler());
        aMap.put("FV", new FvLogHandler());
        aMap.put("SST", new SessionStartCommand());
        aMap.put("SCP", new FeatureToggleCommand());
        aMap.put("MMD", new MediaDownloadHandler());
        aMap.put("M2GIRR", new NetworkCommand());
        aMap.put("M2R", new ReportTransferProgressCommand());
        aMap.put("M2", new ReportMediaEventCommand());
        aMap.put("M2V", new ReportMediaUpdateCommand());
        aMap.put("M2DE", new ReportMediaDeleteCommand());
        aMap.put("M2RER", new ReportUploadResultCommand());
        aMap.put("M2RE", new ReportMediaStartCommand());
        aMap.put("FUBR", new RoomsPageHandler());
        aMap.put("FUER", new RoomActivityHandler());
        aMap.put("VDR", new RoomStatsHandler());
        aMap.put("VDE", new RoomRemoveHandler());
        aMap.put("VNOB", new PremiumFlagHandler());
        aMap.put("VNPLGR", new PairListHandler());
        aMap.put("M2VR", new ReceiptHandler());
        aMap.put("M", new SendChatMessage());
        aMap.put("OMT", new SendTimedChatMessage());
        aMap.put("MTS", new StartTyping());
        aMap.put("MTC", new StopTyping());
        aMap.put("PG2R", new ContactProfileUpdateHandler());
        aMap.put("PSPG", new PspgCommand());
        aMap.put("RAAR", new ProfileRemoveHandler());
        aMap.put("RAR", new EmptyCommand());
        aMap.put("RANR", new IdleCommand());
        aMap.put("CCSR", new ReportEventCommand());
        aMap.put("UIPR", new EmptyCommand2());
        aMap.put("PFE", new InitProfileFieldsCommand());
        aMap.put("PFW", new UpdateProfileFieldCommand());
        aMap.put("PFNEE", new UpdateProfileValueCommand());
        aMap.put("PFU", new ProfileUpdateCommand());
        aMap.put("PFVG", new ProfileFieldUpdateHandler());
        aMap.put("COO", new SmsCodeReceivedHandler());
        aMap.put("CONA", new SmsCodesUnsupportedHandler());
        aMap.put("P", new PresenceHandler());
        aMap.put("RRE", new ProfileMatchHandler());
        aMap.put("RD", new ProfileBlockHandler());
        aMap.put("SPL", new NoOpCommandThree());
        aMap.put("SUE", new NoOpCommandFour());
        aMap.put("SM", new NoOpCommandFive());
        aMap.put("FLP", new ShareReceived());
        aMap.put("LDN", new NoOpCommandSix());
        aMap.put("NIS", new NoOpHandler2());
        aMap.put("NI", new NoOpHandler3());
        aMap.put("NIT", new NoOpHandler());
        aMap.put("NT", new NoOpHandler4());
        aMap.put("PIUT", new ProfilePicUpdateHandler());
        aMap.put("PAIU2T", new PhotoAlbumStartCommand());
        aMap.put("PAIUT", new ProfileAlbumCommand());
        aMap.put("PAIUO2T", new PhotoAlbumStartCommand2());
        aMap.put("PAIUOT", new UploadAlbumPhotoCommand());
        aMap.put("STUT", new NoOpCommandA());
        aMap.put("RSUT", new NoOpCommandB());
        aMap.put("DNUT", new NoOpCommandC());
        aMap.put("DNUOT", new NoOpCommandD());
        aMap.put("PIUOT", new ProfilePicUpdateHandler2());
        aMap.put("STUOT", new IgnoredMessageHandlerY0());
        aMap.put("RSUOT", new IgnoredMessageHandlerZ0());
        aMap.put("SS", new FlagToggleHandler());
        aMap.put("DSG", new ConfigUpdateHandler());
        aMap.put("DSSR", new ErrorDialogHandler2());
        aMap.put("SPP", new NoOpHandlerTwo());
        aMap.put("SPT", new NoOpHandlerThree());
        aMap.put("DNNS", new DnnsCommand());
        aMap.put("STR", new CheckClockDrift());
        aMap.put("ERL", new SetFlagEnabled());
        aMap.put("LVCRS", new NoOpCommandOne());
        aMap.put("LVCRF", new ClientVersionHandler());
        aMap.put("FLD", new StopSyncHandler());
        aMap.put("FLELS", new ListEntryHandler());
        aMap.put("FLELB", new ReconnectService());
        aMap.put("FLELE", new ResetSetupState());
        aMap.put("FLE", new SetupEntryUpdate());
        aMap.put("ASSGRD", new AssignmentResponse());
        aMap.put("ASSGR", new AssgrResponseHandler());
        aMap.put("ASD", new PromptDismissHandler());
        aMap.put("ASSU", new AssuResponseHandler());
        aMap.put("AUCGR", new AdBannerCommand());
        aMap.put("IG2R", new ViewRectCommand());
        aMap.put("IG2RE", new UnregisterCommand());
        aMap.put("RFRRPR", new ReportedUserCommand());
        aMap.put("IGR", new ShowPhotoRectCommand());
        aMap.put("PAIUR", new RemovePhotoCommand());
        aMap.put("PAIU2R", new RemovePhotoRetryCommand());
        aMap.put("PAIGR", new LoadAlbumCommand());
        aMap.put("PAIDR", new UpdateStatsCommand());
        aMap.put("FSGR", new ForwardFsgrCommand());
        aMap.put("DLR", new ResetCountersCommand());
        aMap.put("DLS", new ForceSyncHandler());
        aMap.put("PSBOGS", new ServerStatsLogHandlerGos());
        aMap.put("PSBOC", new ServerStatsLogHandlerOc());
        aMap.put("PSBOST", new ServerStatsLogHandlerSt());
        aMap.put("PSBOSU", new AnalyticsLogHandler());
        aMap.put("PSBOGT", new GameTrackingHandler());
        aMap.put("ADR", new AdRequestHandler());
        aMap.put("USRP", new MessageHandler());
        aMap.put("SWLGR", new ParseMatchProfiles());
        aMap.put("SWLO", new RefreshMatches());
        aMap.put("SWRR", new DispatchStateChange());
        aMap.put("SWLR", new JidActionHandler());
        aMap.put("SWSR", new JidSwitchHandler());
        aMap.put("MPG2R", new ProfileUpdateHandler());
        aMap.put("C", new StateUpdateCommand());
        aMap.put("CALRR", new CampaignTagCommand());
        aMap.put("UIDER", new NotifyListenersCommand());
        aMap.put("SPSU", new ClearCommand());
        aMap.put("FBEE", new LogAnalyticsEventCommand());
        aMap.put("IIRR", new ReportPhotoStateCommand());
        aMap.put("PPMR", new SetPrivacyFlagCommand());
        COMMANDS = Collections.unmodifiableMap(aMap);
    }

    public static void onFilePart(final DataInputStream in) throws IOException {
        final String recordingId = readString(in);
        final int number = in.readInt();
        final int sizeOfBytes = in.readInt();
        if (sizeOfBytes < 0 || sizeOfBytes > in.available()) {
            throw new IOException("Invalid file part size: " + sizeOfBytes);
        }
        final byte[] buffer = new byte[sizeOfBytes];
        in.readFully(buffer);

        final RecordingManager d1 = RecordingManager.INSTANCE;
        FileSink file = null;
        synchronized (d1.lock) {
            file = d1.recordingsById.get(recordingId);
        }

        if (file != null && !file.closing) {
            if (file.closed) {
                boolean isVideo = file.bufferSize == 1;
                final String path = isVideo ? file.extra : FileSink.buildPath(file.mimeType, file.bufferSize, file.cached);
                file.onRecordFinished(file.name, file.label, path, file.mimeType);
                return;
            }
            if (file.written != number) {
                file.onRecordStarted(file.name, file.label, 0);
                return;
            }
            final FileOutputStream outputStream = file.outputStream;
            if (outputStream == null) {
                file.onRecordStarted(file.name, file.label, 0);
                return;
            } else {
                try {
                    outputStream.write(buffer);
                    file.onRecordProgress(file.name, number, file.retryCount);
                } catch (IOException e) {
                    file.onRecordStarted(file.name, file.label, 0);
                  }
                ++file.written;
                if (file.written == file.retryCount) {
                    String path = null;
                    try {
                        file.outputStream.flush();
                    } catch (IOException e) {
                        // the stream is closed below either way
                    } finally {
                        try {
                            if (file.outputStream != null) {
                                file.outputStream.close();
                                file.outputStream = null;
                            }
                        } catch (IOException e2) {
                        }
                    }
                    file.closed = true;
                    if (!file.flushed) {
                        path = FileSink.buildPath(file.mimeType, file.bufferSize, file.cached);
                    }
                    file.onRecordFinished(file.name, file.label, path, file.mimeType);
                }
            }
        }
    }

    public static void handleDeliveryReceipt(final DataInputStream in, final boolean offline) throws IOException {
        readString(in);
        readString(in);
        readString(in);
        in.readLong();
        in.readShort();
        in.readLong();
        if (!offline) {
            final int status = in.readByte();
            checkLength(status);
            final byte[] bytes = new byte[status];
            in.readFully(bytes, 0, status);
            storeBase64(bytes);
        }
    }

    public static void handleProfileUpdate(final DataInputStream in, final boolean queue) throws IOException {
        final Jid username = Jid.fromUsername(readString(in));
        final String str = readString(in);
        final String str2 = readString(in);
        final String str3 = readString(in);
        final long currentTimeMillis = in.readLong();
        final short n = in.readShort();
        final long n3 = in.readLong();
        final short n4 = in.readShort();
        MessageQueue.queueOfflineMessage(username, String.valueOf(currentTimeMillis), str, str2, str3, n, n3, n4);
        if (!queue) {
            final int status = in.readByte();
            checkLength(status);
            final byte[] bytes = new byte[status];
            in.readFully(bytes, 0, status);
            storeBase64(bytes);
        }
    }

    public static void handleStatus(final DataInputStream s) throws IOException {
        MessageQueue.flushPendingReceipts();
        final int sizeOfBytes = s.readByte();
        checkLength(sizeOfBytes);
        final byte[] array = new byte[sizeOfBytes];
        s.readFully(array, 0, sizeOfBytes);
        storeBase64(array);
        final ConnectionManager instance = ConnectionManager.INSTANCE;
        instance.heartbeatMonitor.reset();
        instance.requestConnectionState(ConnectionManager.ConnectionState.CONNECTED);
    }

    // A binary frame starts with a short message type; unknown types are rejected.
    public static boolean parseMessage(final byte[] bytes, final int length) {
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            final short messageType = dataInputStream.readShort();
            if (messageType == 0) {
                return false;
            }
            if (messageType == 1) {
                handleImagePart(dataInputStream, length - 2);
            } else if (messageType == 80) {
                handleProfileUpdate(dataInputStream, true);
            } else if (messageType == 90) {
                handleProfileUpdate(dataInputStream, false);
            } else if (messageType == 10) {
                handleDeliveryReceipt(dataInputStream, true);
            } else if (messageType == 11) {
                handleDeliveryReceipt(dataInputStream, false);
            } else if (messageType == 12) {
                handleBlock(dataInputStream, true);
            } else if (messageType == 13) {
                handleBlock(dataInputStream, false);
            } else if (messageType == 140) {
                handleProfileFields(dataInputStream, true);
            } else if (messageType == 150) {
                handleProfileFields(dataInputStream, false);
            } else if (messageType == 160) {
                dataInputStream.readShort();
                MessageQueue.resumeHistory();
            } else if (messageType == 170) {
                handleStatus(dataInputStream);
            } else if (messageType == 180) {
                dataInputStream.readShort();
                MessageQueue.suspendSync();
            } else if (messageType == 190) {
                handleDisconnect(dataInputStream);
            } else if (messageType == 30) {
                onFilePart(dataInputStream);
            } else {
                return false;
            }
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                dataInputStream.close();
            } catch (IOException ex2) {
            }
        }
    }

    public static void handleImagePart(final DataInputStream in, final int length) {
        try {
            byte[] buffer = null;
            final long imageId = in.readLong();
            final byte typeIndex = in.readByte();
            final ThumbnailCache.ViewMode[] allModes = ThumbnailCache.ViewMode.values();
            if (typeIndex < 0 || typeIndex >= allModes.length) {
                throw new IOException("Invalid image type: " + typeIndex);
            }
            ThumbnailCache.ViewMode viewMode = allModes[typeIndex];
            final short parts = in.readShort();
            final short partId = in.readShort();
            final int totalSize = in.readInt();
            int partbytes = length - 8 - 1 - 2 - 2 - 4;
            if (partbytes < 0) {
                throw new IOException("Invalid image part size: " + partbytes);
            }
            buffer = new byte[partbytes];
            in.read(buffer, 0, partbytes);
            String.format("Image part - imageId: %d, type: %s, parts: %d, partId: %d, total image size: %d, part size: %d", Long.valueOf(imageId), viewMode, Short.valueOf(parts), Short.valueOf(partId), Integer.valueOf(totalSize), Integer.valueOf(partbytes));
            final String value = Long.toString(imageId);
            final ImageCache instance = ImageCache.instance;
            instance.writeImageChunk(value, viewMode, parts, partId, totalSize, buffer);
        } catch (IOException imagePart) {
            FirebaseCrashlytics.getInstance().recordException(imagePart);
        }
    }

    public static void dispatchCommand(String text) {
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        String substring = null;
        String[] array = null;
        if (text != null && !text.equals("")) {
            final int index = text.indexOf(1);
            substring = index != -1 ? text.substring(0, index) : text;
        }
        if (text != null && !text.equals("")) {
            array = new String[0];
            final int index = text.indexOf(1);
            if (index != -1) {
                array = text.substring(index + 1, text.length()).split(String.valueOf('\u0001'), -1);
            }
        }
        if (substring != null) {
            final CommandHandler commandHandler = CommandProtocol.COMMANDS.get(substring);
            if (commandHandler != null) {
                commandHandler.execute(array);
            } else {
                final StringBuilder sb = new StringBuilder();
                sb.append("Unknown command received - ");
                sb.append(substring);
                sb.toString();
            }
            notifyListeners(substring, array);
        }
    }

    public static String readString(final DataInputStream in) throws IOException {
        final int sizeOfBytes = in.readShort();
        checkLength(sizeOfBytes);
        final byte[] array = new byte[sizeOfBytes];
        in.readFully(array, 0, sizeOfBytes);
        return new String(array, "UTF-8");
    }

    public static void handleBlock(final DataInputStream in, final boolean offline) throws IOException {
        MessageQueue.queueContactUpdate(Jid.fromUsername(readString(in)));
        if (!offline) {
            final int status = in.readByte();
            checkLength(status);
            final byte[] bytes = new byte[status];
            in.readFully(bytes, 0, status);
            storeBase64(bytes);
        }
    }

    public static void handleProfileFields(final DataInputStream in, final boolean offline) throws IOException {
        final Jid username = Jid.fromUsername(readString(in));
        final byte fieldCount = in.readByte();
        for (int i = 0; i < fieldCount; ++i) {
            final byte fieldType = in.readByte();
            if (fieldType != 0) {
                if (fieldType != 1) {
                    if (fieldType != 2) {
                        if (fieldType != 3) {
                            if (fieldType == 4) {
                                MessageQueue.queueProfileUpdate(new MessageQueue.ProfileUpdate(username, MessageQueue.ProfileUpdate.ProfileField.STAR_LEVEL, String.valueOf(in.readShort())));
                            }
                        } else {
                            MessageQueue.queueProfileUpdate(new MessageQueue.ProfileUpdate(username, MessageQueue.ProfileUpdate.ProfileField.PROFILE_IMAGE_ID, String.valueOf(in.readLong())));
                        }
                    } else {
                        MessageQueue.queueProfileUpdate(new MessageQueue.ProfileUpdate(username, MessageQueue.ProfileUpdate.ProfileField.STATUS_TEXT, readString(in)));
                    }
                } else {
                    MessageQueue.queueProfileUpdate(new MessageQueue.ProfileUpdate(username, MessageQueue.ProfileUpdate.ProfileField.DISPLAY_NAME, readString(in)));
                }
            } else {
                MessageQueue.queueProfileUpdate(new MessageQueue.ProfileUpdate(username, MessageQueue.ProfileUpdate.ProfileField.GROUP_NAME, readString(in)));
            }
        }
        if (!offline) {
            final int status = in.readByte();
            checkLength(status);
            final byte[] bytes = new byte[status];
            in.readFully(bytes, 0, status);
            storeBase64(bytes);
        }
    }

    public static void handleDisconnect(final DataInputStream s) throws IOException {
        MessageQueue.flushAllPending();
        final int sizeOfBytes = s.readByte();
        checkLength(sizeOfBytes);
        final byte[] array = new byte[sizeOfBytes];
        s.readFully(array, 0, sizeOfBytes);
        storeBase64(array);
        final ConnectionManager instance = ConnectionManager.INSTANCE;
        instance.heartbeatMonitor.reset();
        instance.requestConnectionState(ConnectionManager.ConnectionState.CONNECTED);
    }

    public static void notifyListeners(final String s, final String... array) {
        final CallbackRegistry instance = CallbackRegistry.INSTANCE;
        final LinkedList<AdRequest> list = new LinkedList<AdRequest>();
        synchronized (CallbackRegistry.LOCK) {
            list.addAll(CallbackRegistry.pendingTickets);
        }
        for (final AdRequest next : list) {
            if (next != null) {
                if (next.listener != null) {
                    next.listener.onUnsolicitedCommand(s, array);
                }
            }
        }
    }

    private static void checkLength(final int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid length: " + size);
        }
    }

    public static void storeBase64(final byte[] array) {
        EventLogger.rosterToken = Base64.encodeToString(array, 0);
        ChatDatabase.setRosterVerificationToken(EventLogger.rosterToken);
    }

    public static class BytesCommand implements Command
    {
        public final byte[] payload;

        public BytesCommand(final byte[] payload) {
            this.payload = payload;
        }

        @Override
        public void execute() {
            parseMessage(this.payload, this.payload.length);
        }
    }

    public interface Command
    {
        void execute();
    }

    public enum ContactResultCode
    {
        SUCCESS(0),
        NOT_FOUND(1),
        RETRIEVAL_FAILED_RETRY(2),
        RETRIEVAL_FAILED_ABORT(3),
        INVALID_CONTACT_TYPE(4);

        public final int code;

        private ContactResultCode(final int code) {
            this.code = code;
        }

        public static ContactResultCode fromCode(final int n) {
            if (n < 0) {
                throw new IllegalArgumentException();
            }
            for (final ContactResultCode value : values()) {
                if (n == value.code) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return String.valueOf(this.code);
        }
    }

    public enum LikeResultCode
    {
        SUCCESS(0),
        SERVER_FAILURE(1),
        CREDITS_REQUIRED(2),
        SUBSCRIPTION_REQUIRED(3),
        MATCH_CREATED(4),
        SHOW_SUPER_LIKE_PROMOTION(5),
        SUPER_LIKE_MATCH_CREATED(6);

        public final int code;

        private LikeResultCode(final int code) {
            this.code = code;
        }

        public static LikeResultCode fromCode(final int n) {
            if (n < 0) {
                throw new IllegalArgumentException();
            }
            for (final LikeResultCode value : values()) {
                if (n == value.code) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return String.valueOf(this.code);
        }
    }

    public enum MessageResultCode
    {
        SUCCESS(0),
        INVALID_CONTACT_TYPE(1),
        INVALID_MSG_ID(2),
        INVALID_CONTACT(3),
        MSG_FAILED_RETRY(4),
        MSG_FAILED_ABORT(5);

        public final int code;

        private MessageResultCode(final int code) {
            this.code = code;
        }

        public static MessageResultCode fromCode(final int n) {
            if (n < 0) {
                throw new IllegalArgumentException();
            }
            for (final MessageResultCode value : values()) {
                if (n == value.code) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return String.valueOf(this.code);
        }
    }

    public enum RetrievalResultCode
    {
        SUCCESS(0),
        INVALID_CONTACT_TYPE(1),
        RETRIEVAL_FAILED_RETRY(2),
        RETRIEVAL_FAILED_ABORT(3);

        public final int code;

        private RetrievalResultCode(final int code) {
            this.code = code;
        }

        public static RetrievalResultCode fromCode(final int n) {
            if (n < 0) {
                throw new IllegalArgumentException();
            }
            for (final RetrievalResultCode value : values()) {
                if (n == value.code) {
                    return value;
                }
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            return String.valueOf(this.code);
        }
    }

    public static class StringCommand implements Command
    {
        public final String command;

        public StringCommand(final String command) {
            this.command = command;
        }

        @Override
        public void execute() {
            dispatchCommand(this.command);
        }
    }
}
