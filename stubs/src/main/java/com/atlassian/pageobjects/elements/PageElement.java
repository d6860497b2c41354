// Stand-in for the page-object library that 001_runner imports; it hands on to Selenium.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;

import java.util.function.Supplier;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Stand-in for the page-object library's element: a Selenium WebElement with timed queries and
 * scripts run in its page.
 */
public class PageElement {

    private final WebDriver driver;
    private final Supplier<WebElement> element;
    private final String description;

    PageElement(WebDriver driver, Supplier<WebElement> element, String description) {
        this.driver = driver;
        this.element = element;
        this.description = description;
    }

    public String getAttribute(String name) {
        return element.get().getAttribute(name);
    }

    public Timed timed() {
        return new Timed();
    }

    public Javascript javascript() {
        return new Javascript();
    }

    public class Timed {

        /**
         * Whether the element is shown, polled every 100 ms; an element not there yet is not shown.
         */
        public AbstractTimedCondition isVisible() {
            return new AbstractTimedCondition(10000, 100) {
                @Override
                protected Boolean currentValue() {
                    try {
                        return element.get().isDisplayed();
                    } catch (NotFoundException | StaleElementReferenceException e) {
                        return false;
                    }
                }

                @Override
                public String toString() {
                    return "visibility of " + description;
                }
            };
        }
    }

    public class Javascript {

        /**
         * Runs the script in the element's page and returns its value.
         */
        public Object execute(String script, Object... args) {
            return ((JavascriptExecutor) driver).executeScript(script, args);
        }
    }
}
