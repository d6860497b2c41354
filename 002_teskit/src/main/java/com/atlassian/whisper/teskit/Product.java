package com.atlassian.whisper.teskit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public enum Product {
    JIRA("JIRA", "jira", "/jira", 2990, true),
    CONFLUENCE("Confluence", "confluence", "/confluence", 1990, true),
    REFAPP("Refapp", "refapp", "/refapp", 5990, false);

    /**
     * Determines the current product.
     */
    protected static final Product CURRENT;

    /**
     * Pattern for extracting the port and the context path from a base URL.
     */
    private static final Pattern BASE_URL_PATTERN;

    static {
        BASE_URL_PATTERN = Pattern.compile(".*:([0-9]{4,5})(/[^/]+).*");
        Product productById = Product.forInstanceId(System.getProperty("product"));
        Product productByUrl = Product.forBaseUrl(System.getProperty("baseurl"));
        // The "product" property wins over "baseurl". If neither one names a product, REFAPP is
        // used.
        CURRENT = productById != null ? productById : productByUrl != null ? productByUrl : Product.REFAPP;
    }

    private final String defaultContextPath;
    private final String defaultInstanceId;
    private final int defaultHttpPort;
    private final boolean hasLicense;
    private final String name;
    /**
     * Set only when a product is resolved from a base URL. It lives on the enum constant, so it is
     * shared across the JVM.
     */
    private String baseUrl;

    Product(String name, String defaultInstanceId, String defaultContextPath, int defaultPort, boolean defaultHasLicense) {
        this.defaultContextPath = defaultContextPath;
        this.defaultHttpPort = defaultPort;
        this.defaultInstanceId = defaultInstanceId;
        this.hasLicense = defaultHasLicense;
        this.name = name;
    }

    /**
     * Returns current product.
     */
    public static Product currentProduct() {
        return CURRENT;
    }

    /**
     * Returns a {@link Product} matching the given instanceId, or null
     *
     * @param instanceId an instanceId
     * @return a {@link Product} matching the given product ID, or null
     */
    protected static Product forInstanceId(String instanceId) {
        for (Product product : Product.values()) {
            // A null instanceId never matches and gives null.
            if (product.defaultInstanceId.equals(instanceId)) {
                return product;
            }
        }

        return null;
    }

    /**
     * Returns a {@link Product} matching the http path of the given base url, or null
     *
     * @param baseUrl an baseurl
     * @return a {@link Product} matching the context path of the given base url, or null
     */
    protected static Product forBaseUrl(String baseUrl) {
        if (StringUtils.isBlank(baseUrl)) {
            return null;
        }

        Matcher m = BASE_URL_PATTERN.matcher(baseUrl);
        if (m.matches()) {
            String contextPath = m.group(2);
            for (Product product : Product.values()) {
                // The context path comparison ignores case, so "/JIRA" matches JIRA.
                if (product.defaultContextPath.equalsIgnoreCase(contextPath)) {
                    // Side effect: the matched constant keeps this URL, and getBaseUrl returns it
                    // from then on.
                    product.baseUrl = baseUrl;
                    return product;
                }
            }
        }

        return null;
    }

    /**
     * Returns the default context path of the product, e.g. '/jira'
     *
     * @return the default context path of the product, e.g. '/jira'
     */
    public String getDefaultContextPath() {
        return defaultContextPath;
    }

    /**
     * Returns the product's default instanceId
     *
     * @return the product's instanceId
     */
    public String getDefaultInstanceId() {
        return defaultInstanceId;
    }

    /**
     * Returns the default HTTP port of the product, e.g. 2990
     *
     * @return the default HTTP port of the product, e.g. 2990
     */
    public int getDefaultHttpPort() {
        return defaultHttpPort;
    }

    /**
     * Returns the product's name
     *
     * @return the product's name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns if the product has or can have a license applied to it
     *
     * @return if the product has or can have a license applied to it
     */
    public boolean hasLicense() {
        return hasLicense;
    }

    /**
     * Returns the base URL of the product
     *
     * @return the base URL of the product, e.g. http://localhost:2990/jira
     */
    public String getBaseUrl() {
        return StringUtils.isEmpty(baseUrl) ? "http://localhost:" + defaultHttpPort + defaultContextPath : baseUrl;
    }
}
