package com.tencent.mm.opensdk;

/**
 * Stand-in for the WeChat pay / sign-in SDK (com.tencent.mm.opensdk), which can't be had here.
 * No payment or sign-in happens: it answers unpaid and not signed in.
 */
public final class WeChat {
    /** Set only by test code, to stand for a tip paid through WeChat. */
    public static boolean testPaid = false;

    private WeChat() {
    }

    /** Pays the tip that removes the ads; true once paid. */
    public static boolean pay() {
        return testPaid;
    }

    /** Signs in with WeChat and asks whether this account tipped before; true if it did. */
    public static boolean restore() {
        return testPaid;
    }
}
