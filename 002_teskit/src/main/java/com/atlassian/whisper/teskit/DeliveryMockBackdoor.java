package com.atlassian.whisper.teskit;

import com.atlassian.whisper.teskit.control.delivery.TargetingControl;

/**
 * Client of the delivery mock, whose base URL is the required system property "delivery.baseurl".
 */
public class DeliveryMockBackdoor extends RestClient {

    public DeliveryMockBackdoor() {
        super(getRequiredSysProps("delivery.baseurl"));
    }

    public TargetingControl targeting() {
        return new TargetingControl(this);
    }
}
