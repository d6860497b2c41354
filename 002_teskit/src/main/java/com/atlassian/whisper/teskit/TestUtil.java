package com.atlassian.whisper.teskit;

public class TestUtil {

    /**
     * Returns the current product's id, e.g. "refapp".
     */
    public static String getProduct() {
        return Product.currentProduct().getDefaultInstanceId();
    }
}
