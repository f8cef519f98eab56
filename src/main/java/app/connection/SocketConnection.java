package app.connection;

import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import app.commands.CommandProtocol;
import app.commands.CommandProtocol.BytesCommand;
import app.commands.CommandProtocol.Command;
import app.commands.CommandProtocol.StringCommand;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;

import app.connection.ConnectionManager.ConnectionState;
import app.connection.SocketConnection.ConnectionListener.FailureReason;
import app.connection.ssl.SecureSocketFactory;

import app.core.AppDiagnostics;
import app.core.GoApplication;

import app.core2.BackgroundExecutor;
import app.core2.GoAlertAction;
import app.core2.WorkerThread;

import app.chat.MessageDispatcher;

import app.network.NetworkUsageTracker;

import im.twogo.gomatch.R;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class SocketConnection {

    public CountingDataInput reader;
    public BufferedWriter    writer;

    public SSLSocket     socket;
    public String        host;
    public int           port;
    public volatile boolean reconnectPending;
    public volatile boolean connecting;

    public ReaderThread readerThread;
    public WriterThread writerThread;
    public ConnectThread connectThread;

    public BlockingQueue<Command> outgoingQueue;

    public ConnectionListener listener;

    public interface ConnectionListener {
        static enum FailureReason {
            IO_ERROR, UNKOWN_HOST, PERMISSION_ERROR, SOCKET_TIMEOUT, NO_SUCH_ALGORITHM
        };
    }


    public abstract static class CountingDataInput {

        public DataInputStream input;

        public CountingDataInput(final DataInputStream input) {
            this.input = input;
        }

        public abstract void onBytesRead(final int bytes);
    }

    public abstract static class CountingOutputStream extends OutputStream {

        public OutputStream output;

        public CountingOutputStream(final OutputStream output) {
            this.output = output;
        }

        @Override
        public void close() throws IOException {
            this.output.close();
        }

        @Override
        public void flush() throws IOException {
            this.output.flush();
        }

        @Override
        public void write ( int oneByte) throws IOException {
            this.output.write(oneByte);
            this.onBytesWritten(1);
        }

        @Override
        public void write ( byte[] buffer, int offset, int count) throws IOException {
            this.output.write(buffer, offset, count);
            this.onBytesWritten(count);
        }

        @Override
        public void write ( byte[] buffer) throws IOException {
            this.output.write(buffer, 0, buffer.length);
            this.onBytesWritten(buffer.length);
        }

        public abstract void onBytesWritten(final int bytes);
    }

    public class ConnectThread extends WorkerThread {

        public String host;
        public int    port;

        public ConnectThread(final String host, final int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

            // Only do something if thread is still running.
            if (Thread.currentThread().isInterrupted())  return;

            InetAddress addr;
            try {
                addr = InetAddress.getByName(this.host);
            } catch (final UnknownHostException e) {
                onConnectionAttemptFailed(SocketConnection.this, FailureReason.UNKOWN_HOST);
                return;
            } catch (final SecurityException e) {
                // no permission
                onConnectionAttemptFailed(SocketConnection.this, FailureReason.PERMISSION_ERROR);
                return;
            }
            String.format("Connecting to %s:%d.", addr.getHostAddress(), this.port);
            try {
                    if (Thread.currentThread().isInterrupted())  return;

                    // Failures here are ignored; the connection attempt goes on.
                    try {
                        ProviderInstaller.installIfNeeded(GoApplication.getAppInstance());
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored) {}

                    TrafficStats.setThreadStatsTag(1);

                    final SecureSocketFactory factory = new SecureSocketFactory();
                    final SSLSocket sslSocket = (SSLSocket) factory.createSocket();

                    if (sslSocket == null) {
                        throw new NoSuchAlgorithmException("Socket returned from " + SecureSocketFactory.class.getSimpleName() + " was null!");
                    }

                    try {
                        sslSocket.setKeepAlive(true);

                        final SSLParameters sslParameters = sslSocket.getSSLParameters();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                        }

                        sslSocket.connect(new InetSocketAddress(addr, port), 15 * 1000);
                        String.format("Socket connected to %s", sslSocket.getInetAddress());

                        final HostnameVerifier hv =  HttpsURLConnection.getDefaultHostnameVerifier();
                        final SSLSession session = sslSocket.getSession();

                        String.format("session.getPeerPrincipal() - %s", session.getPeerPrincipal());
                        // The server certificate must be valid for the fixed service host.
                        if (!hv.verify("chatserver.example", session)) {
                            throw new SSLHandshakeException("Expected chatserver.example, found " + session.getPeerPrincipal());
                        }
                    } catch (final IOException e) {
                        sslSocket.close();
                        throw e;
                    }

                synchronized (SocketConnection.this) {

                    if (Thread.currentThread().isInterrupted()) {
                        sslSocket.close();
                        return;
                    }

                    socket = sslSocket;

                    reader = new CountingDataInput(new DataInputStream(socket.getInputStream())) {
                        @Override
                        public void onBytesRead(final int bytes) {
                            // Checks if network activity is recordable and then records.
                            if(NetworkUsageTracker.trafficStatsSupported) {
                                NetworkUsageTracker.bytesReceived.addAndGet(bytes);

                                // Checks if network stats update task is active. If not then starts a new task.
                                final ScheduledFuture<?> updateTask = NetworkUsageTracker.updateTask;
                                if (updateTask == null || updateTask.isCancelled()) {
                                    NetworkUsageTracker.updateTask = BackgroundExecutor.INSTANCE.scheduleRepeating(new NetworkUsageTracker.SaveTask(),
                                            5000L,
                                            5000L);
                                }
                            }
                        }
                    };

                    writer = new BufferedWriter(new OutputStreamWriter(new CountingOutputStream(socket.getOutputStream()) {
                        @Override
                        public void onBytesWritten(final int bytes) {

                            // Checks if network activity is recordable and then records.
                            if(NetworkUsageTracker.trafficStatsSupported) {
                                NetworkUsageTracker.bytesSent.addAndGet(bytes);

                                // Checks if network stats update task is active. If not then starts a new task.
                                final ScheduledFuture<?> updateTask = NetworkUsageTracker.updateTask;
                                if (updateTask == null || updateTask.isCancelled()) {
                                    NetworkUsageTracker.updateTask = BackgroundExecutor.INSTANCE.scheduleRepeating(new NetworkUsageTracker.SaveTask(),
                                            5000L,
                                            5000L);
                                }
                            }

                        }
                    }));
                    outgoingQueue = new LinkedBlockingQueue<Command>();

                    writerThread = new WriterThread(outgoingQueue);
                    writerThread.start();

                    readerThread = new ReaderThread(reader, outgoingQueue);
                    readerThread.start();

                    connecting = false;

                    if (reconnectPending) {
                        reconnectPending = false;
                        disconnect();
                        return;
                    }

                    final String delta = CommandSender.encode("delta");
                    synchronized (SocketConnection.this) {
                        if (socket != null && socket.isConnected() && writer != null && !socket.isOutputShutdown()) {
                            try {
                                writer.write(delta);
                                writer.newLine();
                                writer.flush();
                            } catch (final IOException ignored) {
                            }
                        }
                    }
                    sendMessage(EventLogger.getAppVersionInfo());
                    sendMessage(EventLogger.getTrackerInfo());
                    sendMessage(EventLogger.getDeviceInfo());
                    sendMessage(EventLogger.getCountryInfo());
                }

                ConnectionListener listener = SocketConnection.this.listener;
                if (listener == null) return;

                ((ConnectionManager) listener).onConnected();

            } catch (final SocketTimeoutException ste) {
                ste.getMessage();
                onConnectionAttemptFailed(SocketConnection.this, FailureReason.SOCKET_TIMEOUT);
            } catch (final IOException exc) {
                exc.getMessage();
                onConnectionAttemptFailed(SocketConnection.this, FailureReason.IO_ERROR);
            } catch (final NoSuchAlgorithmException se) {
                se.getMessage();
                onConnectionAttemptFailed(SocketConnection.this, FailureReason.NO_SUCH_ALGORITHM);
            } catch (final KeyManagementException kme) {
                kme.getMessage();
                onConnectionAttemptFailed(SocketConnection.this, FailureReason.NO_SUCH_ALGORITHM);
            }
        }
    }

    public class ReaderThread extends WorkerThread {

        public boolean reading;
        public CountingDataInput reader;
        public BlockingQueue<Command> outgoingQueue;

        public  ReaderThread(final CountingDataInput reader, final BlockingQueue<Command> outgoingQueue) {

            this.reader = reader;
            this.outgoingQueue = outgoingQueue;

        }

        public final String readMessage(CountingDataInput input) throws IOException {
            StringBuffer buffer = new StringBuffer();
            boolean match = false;

            while (!match) {
                int size = -1;
                int count = 0;
                byte[] bytes = new byte[6];
                String nextChars = null;

                while (size != count) {
                    // get current byte
                    byte aByte = input.input.readByte();
                    input.onBytesRead(1);

                    bytes[count++] = aByte;
                    int firstByte = (0x00FF & ((int) bytes[0]));
                    size = nextChars == null ? (firstByte < 128 ? 1 : firstByte < 224 ? 2 : firstByte < 240 ? 3 : firstByte < 248 ? 4 : 5) : size;
                    nextChars = count == size ? new String(bytes, 0, count, "UTF-8") : null;
                }

                if (nextChars == null || ("\n".equals(nextChars) && buffer.charAt(buffer.length() - 1) == ';')) {
                    match = true;
                } else {
                    buffer.append(nextChars);
                }
            }
            return buffer.toString();
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            boolean initialConnection = true;

            while (!Thread.currentThread().isInterrupted()) {
                String message;

                try {

                    message = readMessage(reader);

                    if (message == null) {
                        if (initialConnection) {
                            onConnectionAttemptFailed(SocketConnection.this, FailureReason.IO_ERROR);
                        } else {
                            onConnectionLost(SocketConnection.this, FailureReason.IO_ERROR);
                        }
                        return;
                    }

                } catch (IOException exc) {
                    if (!isInterrupted()) {
                        if (initialConnection) {
                            onConnectionAttemptFailed(SocketConnection.this, FailureReason.IO_ERROR);
                        } else {
                            onConnectionLost(SocketConnection.this, FailureReason.IO_ERROR);
                        }
                    }
                    return;
                } catch (NullPointerException exc) {
                    if (!isInterrupted()) {
                        if (initialConnection) {
                            onConnectionAttemptFailed(SocketConnection.this, FailureReason.IO_ERROR);
                        } else {
                            onConnectionLost(SocketConnection.this, FailureReason.IO_ERROR);
                        }
                    }
                    return;
                }

                if (message.equals("BM;")) {
                    reading = true;

                    while (reading) {
                        try {
                            final int size = reader.input.readInt();
                            reader.onBytesRead(4);

                            if (size < 2) {
                                String.format("WTF?? Payloadsize too small!");
                                throw new IOException("Payload size must be at least 2!");
                            }
                            try {
                                byte[] buffer = new byte[size];
                                reader.input.readFully(buffer);
                                reader.onBytesRead(size);

                                final short command = (short) (buffer[0] << 8 | buffer[1]);

                                if (command == 0) {
                                    reading = false;
                                    continue;
                                }

                                final LatencyTracker monitor = ConnectionManager.INSTANCE.heartbeatMonitor;
                                synchronized (monitor) {
                                    monitor.lastPacketTime = System.nanoTime();
                                }

                                try {
                                    outgoingQueue.put(new BytesCommand(buffer));
                                } catch (InterruptedException e) {
                                    return;
                                }
                            } catch (OutOfMemoryError err) {
                                AppDiagnostics.sharedInstance.logOutOfMemory(err, "SocketListenerThread, reading socket payload.");
                                FirebaseCrashlytics.getInstance().recordException(err);
                                reading = false;
                            }

                        } catch (final IOException exc) {
                            if (!isInterrupted()) {
                                if (initialConnection) {
                                    onConnectionAttemptFailed(SocketConnection.this, FailureReason.IO_ERROR);
                                } else {
                                    onConnectionLost(SocketConnection.this, FailureReason.IO_ERROR);
                                }
                            }
                            return;
                        }
                    }

                    initialConnection = false;
                    continue;
                }

                // Builds a readable form of the message; the result is not used.
                message.replaceAll(String.valueOf('\u0001'),  " | ")
                       .replaceAll(String.valueOf('\u0002'),  " , ")
                       .replaceAll(String.valueOf('\u0003'),  " + ")
                       .replaceAll(String.valueOf(CommandProtocol.UNIT_SEPARATOR), "(037)");

                final LatencyTracker monitor = ConnectionManager.INSTANCE.heartbeatMonitor;
                synchronized (monitor) {
                    monitor.lastPacketTime = System.nanoTime();
                }

                try {
                    outgoingQueue.put(new StringCommand(message));
                } catch (InterruptedException e) {
                    return;
                }
                initialConnection = false;
            }
        }
    }

    public class WriterThread extends WorkerThread {

        public BlockingQueue<Command> outgoingQueue;

        public  WriterThread(final BlockingQueue<Command> queue) {
            this.outgoingQueue = queue;

        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            Thread.currentThread().getId();

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    (this.outgoingQueue.take()).execute();
                } catch (final InterruptedException ie) {
                    break;
                }
            }
        }
    }

    public SocketConnection(final ConnectionListener listener) {
        this.listener = listener;
    }

    public final void onDisconnected() {

        synchronized (SocketConnection.this) {
            String.format("onDisconnected()");
            connecting = false;
            reconnectPending = false;
        }

        ConnectionListener listener = this.listener;
        if (listener == null) return;

        final int state = ((ConnectionManager) listener).getStoredConnectionState().ordinal();
        if (state <= 5 && state != 1) {
            ((ConnectionManager) listener).requestConnectionState(ConnectionState.DISCONNECTED);
        }
    }

    public static void onConnectionAttemptFailed(final SocketConnection connection, final FailureReason reason) {

        synchronized (connection) {
            String.format("onConnectionAttemptFailed()");
            connection.connecting = false;

            if (connection.reconnectPending) {
                connection.reconnectPending = false;
                connection.disconnect();
                return;
            }
            connection.closeAll();
        }

        ConnectionListener listener = connection.listener;
        if (listener == null) return;
        final ConnectionManager connectionManager = (ConnectionManager) listener;

        reason.toString();

        if (!ConnectionManager.isNetworkConnected()) {
            connectionManager.requestConnectionState(ConnectionState.NO_NETWORK);
        }else {
            connectionManager.cycleServerAddress();
            if (connectionManager.getStoredConnectionState().ordinal() <= 5) {
                connectionManager.requestConnectionState(ConnectionState.DISCONNECTED);
            }
        }

        if (reason == FailureReason.PERMISSION_ERROR) {

            final String title = GoApplication.getInstance().getResources().getString(R.string.error_internet_permission_title);
            final String message = GoApplication.getInstance().getResources().getString(R.string.error_internet_permission_message);
            final GoAlertAction alertAction = new GoAlertAction(title, message);
            MessageDispatcher.instance.enqueue(alertAction, false);

            connectionManager.resetReconnect();
        }
        else connectionManager.tryReconnect(false);
    }

    public static void onConnectionLost(final SocketConnection connection, final FailureReason reason) {

        synchronized (connection) {
            connection.closeAll();
        }

        synchronized (connection) {
            connection.connecting = false;
        }

        ConnectionListener listener = connection.listener;
        if (listener == null) return;

        reason.toString();


        if (ConnectionManager.isNetworkConnected()) {
            if (((ConnectionManager) listener).getStoredConnectionState().ordinal() <= 5) {
                ((ConnectionManager) listener).requestConnectionState(ConnectionState.DISCONNECTED);
            }
        }else {
            ((ConnectionManager) listener).requestConnectionState(ConnectionState.NO_NETWORK);

        }
        ((ConnectionManager) listener).tryReconnect(false);
    }

    public synchronized boolean isConnected() {
        if ((this.socket == null)) {
            return false;
        }
        return this.socket.isConnected();
    }

    public synchronized boolean isConnecting() {
        return this.connecting;
    }

    /**
     * Starts a connection attempt to host:port on a new ConnectThread; the outcome arrives through
     * the listener.
     */
    public synchronized void connectTo(final String host, final int port) {
        this.host = host;
        this.port = port;
        this.connecting = true;
        this.reconnectPending = false;
        this.connectThread = new ConnectThread(host, port);
        this.connectThread.start();
    }

    public synchronized void disconnect() {
        if(this.isConnected()) {
            closeAll();
            onDisconnected();
        }
        else {
            if(connecting) {
                this.reconnectPending = true;
            }
            else if(reconnectPending){
            }
        }
    }

    public synchronized boolean sendMessage(final QueuedTask event) {
        if ((this.socket == null) || (!this.socket.isConnected())) {
            return false;
        }

        if ((this.writer != null) && (!this.socket.isOutputShutdown())) {
            try {
                this.writer.write(event.eventName);
                this.writer.newLine();
                this.writer.flush();
            } catch (final IOException ex) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final synchronized void closeAll() {

        if (connectThread != null) {
            if (!connectThread.isInterrupted()) {
                connectThread.interrupt();
            }
            connectThread = null;
        }

        if (this.readerThread != null) {
            if (!this.readerThread.isInterrupted()) {
                this.readerThread.interrupt();
            }
            this.readerThread = null;
        }

        if (this.writerThread != null) {
            if (!this.writerThread.isInterrupted()) {
                this.writerThread.interrupt();
            }
            this.writerThread = null;
        }

        if (this.reader != null) {
            try {
                this.reader.input.close();
            } catch (final IOException localIOException) {
            } finally {
                this.reader = null;
            }
        }

        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (final IOException localIOException1) {
            } finally {
                this.writer = null;
            }
        }

        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (final IOException localIOException2) {
            } finally {
                this.socket = null;
            }
        }
    }
}
