// Stand-in for the page-object library that 001_runner imports; it hands on to Selenium.
package com.atlassian.pageobjects.elements;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * Stand-in for the page-object library's element finder, over a Selenium WebDriver.
 */
public class PageElementFinder {

    private final WebDriver driver;

    public PageElementFinder(WebDriver driver) {
        this.driver = driver;
    }

    /**
     * The element is looked up anew on each use, so it may appear after this call.
     */
    public PageElement find(By by) {
        return new PageElement(driver, () -> driver.findElement(by), by.toString());
    }

    public List<PageElement> findAll(By by) {
        return driver.findElements(by).stream()
                .map(element -> new PageElement(driver, () -> element, by.toString()))
                .collect(Collectors.toList());
    }
}
