/*
 * Page object that lists QUnit suites by reading the href of each link with class testlink and
 * turning it into a QUnitTestMeta. Its path becomes the URL used when the binder navigates here,
 * before getAllTests reads the links.
 */
package com.atlassian.qunit.test.runner;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.openqa.selenium.By;

/**
 * Page Object for the qunit index page.
 */
public class QUnitIndexPage implements Page {

    @Inject
    protected PageElementFinder elementFinder;
    @Inject
    protected PageBinder pageBinder;

    private String path;

    public QUnitIndexPage() {
        this("qunit");
    }
    public QUnitIndexPage(String path) {
        // Slashes are stripped here and one is added on each side in getUrl, so "qunit", "/qunit"
        // and "/qunit/" all give "/qunit/".
        this.path = StringUtils.strip(path, "/");
    }
    public List<QUnitTestMeta> getAllTests() {
        List<PageElement> links = elementFinder.findAll(By.cssSelector("a.testlink"));
        List<QUnitTestMeta> results = new LinkedList<>();
        for (PageElement link : links) {
            String href = link.getAttribute("href");
            results.add(QUnitTestMeta.createFromUrl(href));
        }
        return results;
    }

    public String getUrl() {
        return "/" + path + "/";
    }
}
