// Part of the stand-in host program (StandInHost).
package standin;

import standin.StandInHost.Reply;
import standin.StandInHost.Request;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in host's QUnit pages: an index linking a run page for each QUnit test file in a
 * folder, and run pages that load QUnit (from npm), the harness and the test file.
 */
final class QUnitPages {

    private static final String RUN = "run/plugin/";
    private static final String RUN_PAGE = "/run.html";

    private final String context;
    private final Path folder;

    QUnitPages(String context, Path folder) {
        this.context = context;
        this.folder = folder;
    }

    Reply serve(Request request) throws IOException {
        String path = request.path();
        if (path.isEmpty()) {
            return html(index());
        }
        if (path.startsWith("lib/")) {
            try (InputStream in = QUnitPages.class.getResourceAsStream("/qunit/" + path.substring(4))) {
                return in == null ? Reply.status(404) : new Reply(200, type(path), in.readAllBytes());
            }
        }
        if (path.startsWith(RUN) && path.endsWith(RUN_PAGE)) {
            return html(runPage(path.substring(RUN.length(), path.length() - RUN_PAGE.length())));
        }
        if (path.startsWith(RUN)) {
            return new Reply(200, type(path), Files.readAllBytes(folder.resolve(path.substring(RUN.length()))));
        }
        return Reply.status(404);
    }

    private String index() throws IOException {
        List<String> tests;
        try (Stream<Path> files = Files.walk(folder)) {
            tests = files.filter(file -> file.toString().endsWith(".js")).sorted()
                    .map(file -> folder.relativize(file).toString().replace('\\', '/'))
                    .collect(Collectors.toList());
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><title>QUnit tests</title></head><body>\n");
        for (String test : tests) {
            html.append("<p><a class=\"testlink\" href=\"").append(context).append("/qunit/").append(RUN)
                    .append(test).append(RUN_PAGE).append("\">").append(test).append("</a></p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private String runPage(String test) {
        String lib = context + "/qunit/lib/";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + test + "</title>\n"
                + "<link rel=\"stylesheet\" href=\"" + lib + "qunit.css\"></head>\n"
                + "<body><div id=\"qunit\"></div><div id=\"qunit-fixture\"></div>\n"
                + "<script src=\"" + lib + "qunit.js\"></script>\n"
                + "<script src=\"" + lib + "harness.js\"></script>\n"
                + "<script src=\"" + context + "/qunit/" + RUN + test + "\"></script>\n"
                + "</body></html>\n";
    }

    private static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String type(String path) {
        return path.endsWith(".css") ? "text/css" : "text/javascript; charset=utf-8";
    }
}
