/*
 * Drives the analytics REST resources under /rest/analytics/1.0/ as admin with JSON content, to
 * clear, toggle and read captured events. Every mutating call asserts status 200, so any other
 * status fails the call. setEnabled may acknowledge the config, then sets the analytics option and
 * then the capturing flag. findEvents reads the processed report and filters it in memory.
 */
package com.atlassian.whisper.teskit.control;

import com.atlassian.whisper.teskit.AppClient;
import com.atlassian.whisper.teskit.BackdoorControl;

import io.restassured.http.ContentType;
import io.restassured.path.json.JsonPath;
import io.restassured.specification.RequestSpecification;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Allows to control Analytics plugin from the test level
 */
public class AnalyticsEventsControl implements BackdoorControl {

    private final AppClient appClient;

    private AnalyticsEventsControl(AppClient appClient) {
        this.appClient = appClient;
    }

    public AnalyticsEventsControl() {
        this(AppClient.fromSysProps());
    }

    /**
     * A DELETE on the report. Returns this so calls can be chained.
     */
    public AnalyticsEventsControl clear() {
        request().delete("report")
                .then()
                .statusCode(200);
        return this;
    }

    public AnalyticsEventsControl enable() {
        return setEnabled(true);
    }

    public AnalyticsEventsControl disable() {
        return setEnabled(false);
    }

    public AnalyticsEventsControl setEnabled(boolean enabled) {
        // The acknowledgement is sent only when enabling, and before the option change.
        if (enabled) {
            request().put("config/acknowledge")
                    .then()
                    .statusCode(200);
        }

        // true maps to ADVANCED and false maps to DISABLED.
        String analyticsOption = enabled ? "ADVANCED" : "DISABLED";
        request().body("{\"analyticsOption\": \"" + analyticsOption + "\"}").put("config/enable")
                .then()
                .statusCode(200);

        // The quotes send capturing as the string "true" or "false", not as a JSON boolean.
        request().body("{\"capturing\": \"" + enabled + "\"}").put("report")
                .then()
                .statusCode(200);
        return this;
    }

    public JsonPath getEvents() {
        return request().queryParam("mode", "btf_processed")
                .get("report")
                .then().statusCode(200)
                .extract().response().jsonPath();
    }

    /**
     * Returns any match, not necessarily the earliest one, or empty when there is none.
     */
    public Optional<Map> findEvent(String name) {
        return findEvents(name).findAny();
    }

    /**
     * The report is fetched when this is called, not when the stream is consumed. Events marked
     * removed are dropped. Every event needs a boolean "removed" field, or unboxing throws
     * NullPointerException.
     */
    public Stream<Map> findEvents(String name) {
        return getEvents()
                .getList("events", Map.class)
                .stream()
                .filter(ev -> !(Boolean) ev.get("removed"))
                .filter(ev -> name.equals(ev.get("name")));
    }

    /**
     * The absolute base path is set after build(), so it replaces any path segments from the
     * builder.
     */
    private RequestSpecification request() {
        return appClient.requestBuilder()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .basePath("/rest/analytics/1.0/");
    }
}
