// Stand-in for the page-object library that 001_runner imports; it hands on to Selenium.
package com.atlassian.pageobjects;

import com.atlassian.pageobjects.elements.PageElementFinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.inject.Inject;

import org.openqa.selenium.WebDriver;

/**
 * Stand-in for the page-object library's binder: builds pages, fills their @Inject fields and opens
 * them in a Selenium WebDriver.
 */
public class PageBinder {

    private final WebDriver driver;
    private final String baseUrl;

    public PageBinder(WebDriver driver, String baseUrl) {
        this.driver = driver;
        this.baseUrl = baseUrl;
    }

    /**
     * Builds the page through its constructor that takes these arguments, injects it, opens the
     * base URL plus its URL and returns it.
     */
    public <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args) {
        P page = pageClass.cast(construct(pageClass, args));
        inject(page);
        driver.get(baseUrl + page.getUrl());
        return page;
    }

    private Object construct(Class<?> pageClass, Object[] args) {
        for (Constructor<?> constructor : pageClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            boolean fits = types.length == args.length;
            for (int i = 0; fits && i < types.length; i++) {
                fits = types[i].isInstance(args[i]);
            }
            if (fits) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot build " + pageClass.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException(pageClass.getName() + " has no constructor for the given arguments");
    }

    private void inject(Object page) {
        for (Class<?> type = page.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class)) {
                    continue;
                }
                Object value = field.getType() == PageBinder.class ? this
                        : field.getType() == PageElementFinder.class ? new PageElementFinder(driver) : null;
                if (value == null) {
                    throw new IllegalStateException("nothing to inject into " + field);
                }
                try {
                    field.setAccessible(true);
                    field.set(page, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
