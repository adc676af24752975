package com.google.android.gms.d.d;

// Holds the scheduler factory in use, which starts out as c
public final class a_2 {
    private static final b_2 a = new c();
    /**
     * volatile makes a() see the latest write from any thread.
     */
    private static volatile b_2 b = a;

    public static b_2 a() {
        return b;
    }
}
