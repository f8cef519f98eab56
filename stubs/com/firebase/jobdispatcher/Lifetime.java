// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served here): how long a
// scheduled job is kept. This stand-in keeps jobs in memory only, so it offers just "until the
// next boot".
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {
    }
}
