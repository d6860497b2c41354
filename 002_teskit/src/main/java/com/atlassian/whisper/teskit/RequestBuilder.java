/*
 * Collects optional basic-auth credentials and path segments, then applies them to a RestAssured
 * specification when build() is called. Credentials are applied first. The joined segments then
 * become the base path.
 */
package com.atlassian.whisper.teskit;

import io.restassured.specification.RequestSpecification;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RequestBuilder {

    private final RequestSpecification requestSpecification;
    private String login;
    private String password;
    private List<String> paths = new ArrayList<>();

    public RequestBuilder(RequestSpecification requestSpecification) {
        this.requestSpecification = requestSpecification;
    }

    /**
     * A null login turns authentication off in build(). The password is used only when login is
     * non-null.
     */
    public RequestBuilder asUser(@Nullable String login, @Nullable String password) {
        this.login = login;
        this.password = password;
        return this;
    }

    public RequestBuilder path(String path) {
        this.paths.add(path);
        return this;
    }

    public RequestSpecification build() {
        return buildPath(buildAsUser(requestSpecification));
    }

    private RequestSpecification buildAsUser(RequestSpecification request) {
        if (login == null) {
            return request;
        }
        // Preemptive mode sends the credentials on the first request instead of waiting for a
        // challenge.
        return request.auth().preemptive().basic(login, password);
    }

    private RequestSpecification buildPath(RequestSpecification request) {
        if (paths.isEmpty()) {
            return request;
        }
        // path("a").path("b") gives basePath "a/b". No slashes are added at either end, and this
        // replaces any base path already set on the specification.
        return request.basePath(paths.stream().collect(Collectors.joining("/")));
    }
}
