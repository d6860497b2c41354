/*
 * Runs the QUnit suites whose name contains the first argument, or every suite when no argument is
 * given, through QUnitPageObjectsHelper in headless Chromium. It then prints whether all passed
 * and the URL of each failed page. XML reports go to an absolute target/qunit-reports path, and
 * the driver is quit in finally even when a run throws.
 */
package examples;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.qunit.test.runner.QUnitPageObjectsHelper;
import com.atlassian.qunit.test.runner.QUnitTestPage;

import java.io.File;

import org.openqa.selenium.WebDriver;

import standin.HeadlessChromium;

/**
 * Example of the runner: runs the QUnit suites whose name contains the first argument, in headless
 * Chromium, against -Dbaseurl.
 */
public class RunnerExample {

    public static void main(String[] args) throws Exception {
        File reports = new File("target/qunit-reports").getAbsoluteFile();
        WebDriver driver = HeadlessChromium.start();
        try {
            QUnitPageObjectsHelper helper = new QUnitPageObjectsHelper(reports,
                    new PageBinder(driver, System.getProperty("baseurl", "http://127.0.0.1:5990/refapp")));
            helper.runTests(QUnitPageObjectsHelper.suiteNameContains(args.length > 0 ? args[0] : ""));
            System.out.println("All passed: " + helper.isSuccessful());
            for (QUnitTestPage page : helper.getFailedTestPages()) {
                System.out.println("Failed: " + page.getUrl());
            }
            System.out.println("XML reports in " + reports);
        } finally {
            driver.quit();
        }
    }
}
