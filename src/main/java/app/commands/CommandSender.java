package app.commands;

import android.os.Process;
import app.commands.QueuedTask.TaskPriority;
import app.connection.ConnectionManager;
import app.connection.ConnectionManager.ConnectionState;
import app.connection.ConnectionManager.LoginState;
import app.core.GoApplication;
import app.core2.WorkerThread;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class CommandSender {
    public static final char escapeChar = "\u0003".charAt(0);
    public static BlockingQueue<PrioritizedItem<QueuedTask>> commandQueue = new PriorityBlockingQueue();

    public enum ResponseMode {
        ALERT,
        DEFER,
        IGNORE
    }

    public static class CommandQueueWorker extends WorkerThread {
        public BlockingQueue<PrioritizedItem<QueuedTask>> queue;

        public CommandQueueWorker(BlockingQueue<PrioritizedItem<QueuedTask>> blockingQueue) {
            this.queue = blockingQueue;
            start();
        }

        @Override
        public void run() {
            Process.setThreadPriority(0);
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    QueuedTask queuedTask = (QueuedTask) this.queue.take().item;
                    if (ConnectionManager.INSTANCE.getConnectionState() != ConnectionState.CONNECTED) {
                        CommandSender.complete(queuedTask, true);
                    } else if (ConnectionManager.INSTANCE.getLoginState() == queuedTask.state || queuedTask.state == LoginState.PRE_LOGIN || ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN) {
                        if (GoApplication.getAppInstance().getServiceSynchronous() != null && GoApplication.getAppInstance().getSocket() != null ? !GoApplication.getAppInstance().getSocket().sendMessage(queuedTask) : true) {
                            CommandSender.complete(queuedTask, true);
                        } else {
                            queuedTask.eventName.replaceAll(String.valueOf((char) 1), " | ").replaceAll(String.valueOf((char) 2), ",").replaceAll(String.valueOf(CommandSender.escapeChar), "(003)");
                            Runnable runnable = queuedTask.onSuccess;
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    } else {
                        CommandSender.complete(queuedTask, false);
                    }
                } catch (InterruptedException unused) {
                    return;
                }
            }
        }
    }

    public static class PrioritizedItem<E extends Comparable> implements Comparable {
        public static final AtomicLong sequence = new AtomicLong(0);
        public final E item;
        public final long order = sequence.getAndIncrement();

        public PrioritizedItem(E e) {
            this.item = e;
        }

        @Override
        public int compareTo(Object obj) {
            PrioritizedItem<E> prioritizedItem = (PrioritizedItem<E>) obj;
            int compareTo = this.item.compareTo(prioritizedItem.item);
            return (compareTo != 0 || prioritizedItem.item == this.item) ? compareTo : this.order < prioritizedItem.order ? -1 : 1;
        }
    }

    public static String encode(String str, String... strArr) {
        StringBuilder stringBuilder = new StringBuilder(str);
        for (String str2 : strArr) {
            if (str2 == null) {
                str2 = "null";
            }
            stringBuilder.append((char) 1);
            stringBuilder.append(str2);
        }
        stringBuilder.append(";");
        return stringBuilder.toString();
    }

    public static void enqueue(QueuedTask queuedTask) {
        try {
            commandQueue.put(new PrioritizedItem(queuedTask));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable th) {
            throw th;
        }
    }

    public static void complete(QueuedTask queuedTask, boolean z) {
        String str = queuedTask.eventName;
        queuedTask.logLevel.toString();
        ConnectionManager.INSTANCE.reportSocketFailure(queuedTask.logLevel, z);
        Runnable runnable = queuedTask.onFailure;
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void send(LoginState loginState, ResponseMode responseMode, String str, String... strArr) {
        enqueue(new QueuedTask(encode(str, strArr), loginState, responseMode, TaskPriority.LOW_PRIORITY, null, null));
    }

    public static void sendList(Runnable runnable, Runnable runnable2, LoginState loginState, ResponseMode responseMode, TaskPriority taskPriority, String str, List<String> list) {
        StringBuilder stringBuilder = new StringBuilder(str);
        for (String str2 : list) {
            if (str2 == null) {
                str2 = "null";
            }
            stringBuilder.append((char) 1);
            stringBuilder.append(str2);
        }
        stringBuilder.append(";");
        enqueue(new QueuedTask(stringBuilder.toString(), loginState, responseMode, taskPriority, runnable, runnable2));
    }

    public static void sendWithArgs(Runnable runnable, Runnable runnable2, LoginState loginState, ResponseMode responseMode, TaskPriority taskPriority, String str, String... strArr) {
        enqueue(new QueuedTask(encode(str, strArr), loginState, responseMode, taskPriority, runnable, runnable2));
    }

    static {
        new CommandQueueWorker(commandQueue);
    }
}
