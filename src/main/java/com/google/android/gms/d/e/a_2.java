package com.google.android.gms.d.e;

public final class a_2 implements e, kp {
    private final boolean a;

    public a_2() {
        this(false);
    }

    private a_2(boolean ignored) {
        // a is always false, whatever argument is passed.
        this.a = false;
    }

    @Override
    public final void a(c context) {
        context.a(this);
    }

    // Sends a non-POST request as POST, with the original method in X-HTTP-Method-Override,
    // when that method can't be sent as is or when a GET's c().a() text exceeds 2048 characters
    @Override
    public final void b(c context) {
        String method = context.b();
        // POST requests are never rewritten.
        if (!method.equals("POST") && ((method.equals("GET") && context.c().a().length() > 2048) || !context.a().a(method))) {
            String httpMethod = context.b();
            context.a("POST");
            context.g().b("X-HTTP-Method-Override", httpMethod);
            if (httpMethod.equals("GET")) {
                // The clone keeps the copy handed to o intact when c() is cleared next.
                context.a(new o((kl) context.c().clone()));
                context.c().clear();
            } else if (context.d() == null) {
                // Other rewritten methods get a new kg only when d() is null.
                context.a(new kg());
            }
        }
    }
}
