package model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the share requests sent to the server, from 0 for the life of the process.
 */
public final class Request {

    public static final AtomicInteger nextId = new AtomicInteger();

}
