/*
 * Entry point to the application's whisper backdoor REST resources. Each accessor wraps this
 * instance in a new control object, so no control state is kept here. The control objects build
 * their calls through request(), which is rooted at REST_BASE_PATH. The no-argument constructor
 * obtains its client from AppClient.fromSysProps().
 */
package com.atlassian.whisper.teskit;

import com.atlassian.whisper.teskit.control.app.ApplicationPropertiesControl;
import com.atlassian.whisper.teskit.control.app.FetchControl;
import com.atlassian.whisper.teskit.control.app.HashControl;
import com.atlassian.whisper.teskit.control.app.MessagesControl;
import com.atlassian.whisper.teskit.control.app.PropertiesControl;
import com.atlassian.whisper.teskit.control.app.ProviderControl;
import com.atlassian.whisper.teskit.control.app.SystemPropertiesControl;

import io.restassured.specification.RequestSpecification;

public class WhisperBackdoor {

    /**
     * A relative path with no leading slash, resolved against the client's base URI.
     */
    private static final String REST_BASE_PATH = "rest/whisper-backdoor/1/";

    private final AppClient appClient;

    public WhisperBackdoor(AppClient appClient) {
        this.appClient = appClient;
    }

    public WhisperBackdoor() {
        this(AppClient.fromSysProps());
    }

    public PropertiesControl properties() {
        return new PropertiesControl(this);
    }

    public MessagesControl messages() {
        return new MessagesControl(this);
    }

    public HashControl hash() {
        return new HashControl(this);
    }

    public FetchControl fetch() {
        return new FetchControl(this);
    }

    public ProviderControl provider() {
        return new ProviderControl(this);
    }

    public ApplicationPropertiesControl applicationProperties() {
        return new ApplicationPropertiesControl(this);
    }

    public SystemPropertiesControl systemProperties() {
        return new SystemPropertiesControl(this);
    }

    public RequestSpecification request() {
        return appClient.request().basePath(REST_BASE_PATH);
    }

    /**
     * Gives a builder without the backdoor base path.
     */
    public RequestBuilder requestBuilder() {
        return appClient.requestBuilder();
    }

    /**
     * Keeps REST_BASE_PATH only while no path() segments are added, because build() then sets
     * basePath to the joined segments.
     */
    public RequestBuilder requestBuilderWithBasePath() {
        return appClient.requestBuilder(this.request());
    }

}
