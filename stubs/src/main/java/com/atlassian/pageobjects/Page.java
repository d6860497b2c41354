// Stand-in for the page-object library that 001_runner imports (not served by any registry here).
package com.atlassian.pageobjects;

/**
 * Stand-in for the page-object library's page: a page that a PageBinder can open.
 */
public interface Page {

    /**
     * The page's URL, relative to the base URL of the PageBinder.
     */
    String getUrl();
}
