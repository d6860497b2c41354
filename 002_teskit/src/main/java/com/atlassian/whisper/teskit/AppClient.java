package com.atlassian.whisper.teskit;

/**
 * Client of the application under test, whose base URL is the required system property "baseurl".
 */
public class AppClient extends RestClient {

    protected AppClient(String baseurl) {
        super(baseurl);
    }

    public static AppClient fromSysProps() {
        return new AppClient(getRequiredSysProps("baseurl"));
    }
}
