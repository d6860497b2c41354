package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;

import io.restassured.specification.RequestSpecification;

/**
 * Control used to read the hashes that the app sends to the delivery service.
 */
public class HashControl implements BackdoorControl
{
    private final WhisperBackdoor backdoor;

    public HashControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    /**
     * Gets the hash of this instance.
     */
    public String instanceHash() {
        return request()
                .get("hash/instance")
                .then()
                .statusCode(200)
                .extract().asString();
    }

    /**
     * Gets the hash of a user of this instance.
     *
     * @param userName The user name.
     */
    public String userHash(final String userName) {
        return request()
                .queryParam("username", userName)
                .get("hash/user")
                .then()
                .statusCode(200)
                .extract().asString();
    }

    private RequestSpecification request() {
        return backdoor.request();
    }
}
