package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;

import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import jakarta.annotation.Nullable;

/**
 * Control used to configure the fetch job.
 */
public class FetchControl implements BackdoorControl
{
    /**
     * Sub-paths are appended to this, relative to the base path that requestBuilderWithBasePath
     * supplies.
     */
    private static final String FETCH_PATH = "fetch";

    private final WhisperBackdoor backdoor;

    /**
     * Creates a new {@link FetchControl} instance.
     *
     * @param backdoor The backdoor.
     */
    public FetchControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    /**
     * Executes the fetch job.
     */
    public void execute() {
        // Expects 204 (no content). Use the overload when a test expects the job to be refused or
        // to fail.
        execute(204);
    }

    /**
     * Executes the fetch job.
     *
     * @param expectedStatus The expected response status.
     */
    public void execute(final int expectedStatus) {
        // Sends an empty JSON body as admin. statusCode throws an assertion error on any other
        // status, which fails the calling test.
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .body("")
                .post(FETCH_PATH)
                .then()
                .statusCode(expectedStatus);
    }

    /**
     * Disable the fetch job.
     */
    public void disable() {
        // This endpoint is separate from disableJob's "/disableJob". The two paths are not
        // interchangeable.
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .body("").post(FETCH_PATH + "/disable")
                .then()
                .statusCode(204);
    }

    /**
     * Enable the fetch job.
     */
    public void enable() {
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .body("").post(FETCH_PATH + "/enable")
                .then()
                .statusCode(204);
    }

    /**
     * Disables the underlying fetch job.
     */
    public void disableJob() {
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .body("").post(FETCH_PATH + "/disableJob")
                .then()
                .statusCode(204);
    }

    /**
     * Enables the underlying fetch job.
     */
    public void enableJob() {
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .body("").post(FETCH_PATH + "/enableJob")
                .then()
                .statusCode(204);
    }

    /**
     * Resets the fetch cache.
     */
    public void resetCache() {
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .body("").post(FETCH_PATH + "/resetCache")
                .then()
                .statusCode(204);
    }

    /**
     * Gets the URL that is used by the fetch job to get data.
     *
     * @return The fetch URL.
     */
    public String getFetchUrl() {
        // No content type is set because this GET carries no body.
        final Response response = backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .get(FETCH_PATH + "/url");

        // The status is asserted before the body is read, so a failure reports the status rather
        // than a JSON parse error.
        response.then().statusCode(200);

        // Returns the "value" field, or null if it is absent or JSON null.
        return response.body().jsonPath().getString("value");
    }

    /**
     * Sets the URL that is used by the fetch job to get data.
     *
     * @param fetchUrl The fetch URL.
     */
    public void setFetchUrl(@Nullable final String fetchUrl) {
        // The URL goes in the query string, not the body. The JSON content type is set even though
        // no body is sent.
        backdoor.requestBuilderWithBasePath()
                .asUser("admin", "admin")
                .build()
                .contentType(ContentType.JSON)
                .queryParam("url", fetchUrl)
                .put(FETCH_PATH + "/url")
                .then()
                .statusCode(204);
    }

    private RequestSpecification request() {
        return backdoor.request();
    }
}
