/*
 * Carries only a request body, set through ClientBuilder; build() fixes it into an immutable
 * HttpRequest.
 */
package com.fenvabex.network.http;

/**
 * An HTTP request's body: JSON text.
 */
public class HttpRequest {
    private final String body;

    private HttpRequest(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public static class ClientBuilder {
        /**
         * Stays empty until addBodyParams runs; a later call replaces the earlier JSON rather than
         * merging with it.
         */
        private String body = "";

        public ClientBuilder addBodyParams(String json) {
            body = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(body);
        }
    }
}
