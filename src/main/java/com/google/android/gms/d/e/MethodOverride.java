package com.google.android.gms.d.e;

import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.UrlEncodedContent;

import java.io.IOException;

/**
 * Installed on each request through initialize, it then rewrites that request just before it is
 * sent.
 */
public final class MethodOverride implements HttpRequestInitializer, HttpExecuteInterceptor {
    private final boolean overrideAllMethods;

    public MethodOverride() {
        this(false);
    }

    private MethodOverride(boolean ignored) {
        // overrideAllMethods is always false, whatever argument is passed.
        this.overrideAllMethods = false;
    }

    @Override
    public final void initialize(HttpRequest request) {
        // Registering this as the interceptor makes intercept run every time the request executes.
        request.setInterceptor(this);
    }

    // Sends a non-POST request as POST, with the original method in X-HTTP-Method-Override,
    // when that method can't be sent as is or when a GET's URL text exceeds 2048 characters
    @Override
    public final void intercept(HttpRequest request) throws IOException {
        String method = request.getRequestMethod();
        // POST requests are never rewritten.
        if (!method.equals("POST") && ((method.equals("GET") && request.getUrl().build().length() > 2048) || !request.getTransport().supportsMethod(method))) {
            // Read before the method becomes POST, so the header carries the original method, for
            // example "PATCH".
            String httpMethod = request.getRequestMethod();
            request.setRequestMethod("POST");
            request.getHeaders().set("X-HTTP-Method-Override", httpMethod);
            // Only a GET has its URL query parameters moved into a form-encoded body.
            if (httpMethod.equals("GET")) {
                // The clone keeps the copy handed to UrlEncodedContent intact when the URL is cleared next.
                request.setContent(new UrlEncodedContent((GenericUrl) request.getUrl().clone()));
                // Clearing drops the query parameters from the URL, so they travel only in the
                // body.
                request.getUrl().clear();
            } else if (request.getContent() == null) {
                // Other rewritten methods get a new EmptyContent only when there is no content.
                request.setContent(new EmptyContent());
            }
        }
    }
}
