/*
 * Exercises QUnitPageObjectsHelper end to end. A class-level setup writes three QUnit files under
 * a temporary tests folder, starts a StandInHost that serves them under /refapp, and starts a
 * headless Chromium driver; all tests share one PageBinder over both. Each test builds its own
 * helper over a separately named reports subfolder, so the report files of one test are never
 * counted by another. The tests cover listing suites by name or file path, running one suite into
 * an XML report, and running every suite while recording the pages that fail.
 */
package com.atlassian.qunit.test.runner;

import static com.atlassian.qunit.test.runner.QUnitPageObjectsHelper.suiteNameContains;
import static com.atlassian.qunit.test.runner.QUnitPageObjectsHelper.testFilePathContains;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.atlassian.pageobjects.PageBinder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.WebDriver;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.HeadlessChromium;
import standin.StandInHost;

/**
 * Lists, runs and reports QUnit pages of the stand-in host in headless Chromium.
 */
public class QUnitPageObjectsHelperTest {

    /**
     * As a class rule, the folder exists before start() runs and is removed only after every test
     * has finished.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once in start() and released in stop(); all tests use the same host, browser and binder.
     */
    private static StandInHost host;
    private static WebDriver driver;
    private static PageBinder pageBinder;

    @BeforeClass
    public static void start() throws Exception {
        // The subfolders become part of the suite names, so ui/dialog.js is listed as ui.dialog
        // and core/util.js as core.util.
        Path tests = folder.newFolder("tests").toPath();
        Files.createDirectories(tests.resolve("ui"));
        Files.createDirectories(tests.resolve("core"));
        // This file has two tests in module 'dialog', and one of them fails: assert.equal receives
        // 2 as actual and 3 as expected, so exactly one failure is expected from this suite.
        Files.writeString(tests.resolve("ui/dialog.js"), "QUnit.module('dialog');\n"
                + "QUnit.test('opens', function (assert) { assert.ok(true, 'opened'); });\n"
                + "QUnit.test('counts', function (assert) { assert.equal(2, 3, 'two is three'); });\n");
        // This file and core/util.js each hold one passing test, so only dialog.js can fail a run.
        Files.writeString(tests.resolve("ui/menu.js"), "QUnit.test('shows', function (assert) { assert.ok(true); });\n");
        Files.writeString(tests.resolve("core/util.js"), "QUnit.test('joins', function (assert) { assert.ok(true); });\n");
        host = StandInHost.start(0, "/refapp", tests);
        driver = HeadlessChromium.start();
        // Page URLs are opened relative to host.baseUrl(), so no host or port is written into the
        // tests.
        pageBinder = new PageBinder(driver, host.baseUrl());
    }

    @AfterClass
    public static void stop() {
        driver.quit();
        host.stop();
    }

    /**
     * Reports land in a subfolder of the temporary root named after the caller's argument.
     */
    private QUnitPageObjectsHelper helper(String reports) {
        return new QUnitPageObjectsHelper(new File(folder.getRoot(), reports), pageBinder);
    }

    @Test
    public void getTestsFiltersTheIndexBySuiteNameOrFilePath() {
        // "ui." matches ui.dialog and ui.menu but not core.util; the list is compared in this
        // order.
        assertEquals(List.of("ui.dialog", "ui.menu"), suites(helper("list").getTests(suiteNameContains("ui."))));
        // Filtering on the file path "core/" keeps only core/util.js, which is listed by its
        // dotted suite name.
        assertEquals(List.of("core.util"), suites(helper("list").getTests(testFilePathContains("core/"))));
    }

    @Test
    public void runTestWritesTheSuitesTestcasesAndFailures() throws Exception {
        QUnitPageObjectsHelper helper = helper("one");
        // Exactly one suite matches "ui.dialog", so the first entry is that suite.
        QUnitTestResult result = helper.runTest(helper.getTests(suiteNameContains("ui.dialog")).get(0));
        assertEquals(2, result.getTests());
        assertEquals(1, result.getFailures());

        // The report file is named TEST- plus the suite name, inside the helper's reports folder.
        Element suite = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(folder.getRoot(), "one/TEST-ui.dialog.xml")).getDocumentElement();
        NodeList testcases = suite.getElementsByTagName("testcase");
        assertEquals(2, testcases.getLength());
        // With a QUnit module declared, the testcase classname is the module name rather than the
        // file path.
        assertEquals("dialog", ((Element) testcases.item(0)).getAttribute("classname"));
        Element failure = (Element) suite.getElementsByTagName("failure").item(0);
        assertEquals("1 of 1 assertions failed", failure.getAttribute("message"));
        // The failure text carries the assertion's own message, then the expected value 3 and the
        // actual value 2.
        assertThat(failure.getTextContent(), containsString("FAILED: two is three\nExpected: 3 Actual: 2"));
    }

    @Test
    public void runTestsRecordsTheFailedPages() throws Exception {
        QUnitPageObjectsHelper helper = helper("all");
        // An empty substring matches every suite, so all three pages run.
        helper.runTests(suiteNameContains(""));
        assertFalse(helper.isSuccessful());
        assertEquals(1, helper.getFailedTestPages().size());
        assertThat(helper.getFailedTestPages().get(0).getUrl(), endsWith("/ui/dialog.js/run.html"));
        // Each of the three suites writes one report, giving three files.
        assertEquals(3, new File(folder.getRoot(), "all").list().length);
    }

    private static List<String> suites(List<QUnitTestMeta> tests) {
        return tests.stream().map(QUnitTestMeta::getSuiteName).collect(Collectors.toList());
    }
}
