/*
 * Test helper that reads delivery data from the mock backdoor. Each getter starts from the
 * backdoor's request specification and sends a GET with the instance hash plus empty server and
 * sen parameters. It then asserts HTTP 200 and maps the JSON "items" array into typed objects.
 */
package com.atlassian.whisper.teskit.control.delivery;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.DeliveryMockBackdoor;

import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.List;

public class DeliveryControl implements BackdoorControl {

    private final DeliveryMockBackdoor backdoor;

    public DeliveryControl(final DeliveryMockBackdoor backdoor) {
        this.backdoor = backdoor;
    }

    public List<DeliveryMessageRest> getMessages(final String instanceHash) {
        final Response response = request()
          .queryParams("instancehash", instanceHash)
          .queryParams("server", "")
          .queryParams("sen", "")
          .get("delivery/messages");
        // A non-200 status fails the assertion here, so callers never get a list parsed from an
        // error body.
        response.then().statusCode(200);
        return response.body().jsonPath().getList("items", DeliveryMessageRest.class);
    }

    public List<DeliveryUserMessageRest> getUserMessages(final String instanceHash) {
        final Response response = request()
          .queryParams("instancehash", instanceHash)
          .queryParams("server", "")
          .queryParams("sen", "")
          .get("delivery/usermessages");
        response.then().statusCode(200);
        return response.body().jsonPath().getList("items", DeliveryUserMessageRest.class);
    }

    /**
     * Both getters go through this method, so any base URL or authentication on the backdoor's
     * specification applies to every call.
     */
    private RequestSpecification request() {
        return backdoor.request();
    }
}
