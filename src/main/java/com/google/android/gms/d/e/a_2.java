package com.google.android.gms.d.e;

import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.UrlEncodedContent;

import java.io.IOException;

public final class a_2 implements HttpRequestInitializer, HttpExecuteInterceptor {
    private final boolean a;

    public a_2() {
        this(false);
    }

    private a_2(boolean ignored) {
        // a is always false, whatever argument is passed.
        this.a = false;
    }

    @Override
    public final void initialize(HttpRequest context) {
        context.setInterceptor(this);
    }

    // Sends a non-POST request as POST, with the original method in X-HTTP-Method-Override,
    // when that method can't be sent as is or when a GET's URL text exceeds 2048 characters
    @Override
    public final void intercept(HttpRequest context) throws IOException {
        String method = context.getRequestMethod();
        // POST requests are never rewritten.
        if (!method.equals("POST") && ((method.equals("GET") && context.getUrl().build().length() > 2048) || !context.getTransport().supportsMethod(method))) {
            String httpMethod = context.getRequestMethod();
            context.setRequestMethod("POST");
            context.getHeaders().set("X-HTTP-Method-Override", httpMethod);
            if (httpMethod.equals("GET")) {
                // The clone keeps the copy handed to UrlEncodedContent intact when the URL is cleared next.
                context.setContent(new UrlEncodedContent((GenericUrl) context.getUrl().clone()));
                context.getUrl().clear();
            } else if (context.getContent() == null) {
                // Other rewritten methods get a new EmptyContent only when there is no content.
                context.setContent(new EmptyContent());
            }
        }
    }
}
