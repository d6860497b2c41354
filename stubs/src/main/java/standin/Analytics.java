// Part of the stand-in host program (StandInHost).
package standin;

import static standin.StandInHost.JSON;

import standin.StandInHost.Reply;
import standin.StandInHost.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in host's analytics REST: while capturing with the ADVANCED option, it records each
 * backdoor request as an event named by its path.
 */
final class Analytics {

    private final List<Map<String, Object>> events = new ArrayList<>();
    private String option = "DISABLED";
    private boolean capturing;

    synchronized void record(String name) {
        if (capturing && "ADVANCED".equals(option)) {
            events.add(Map.of("name", name, "removed", false));
        }
    }

    synchronized Reply serve(Request request) throws IOException {
        switch (request.method() + " " + request.path()) {
            case "PUT config/acknowledge":
                break;
            case "PUT config/enable":
                option = JSON.readTree(request.body()).path("analyticsOption").asText();
                break;
            case "PUT report":
                capturing = JSON.readTree(request.body()).path("capturing").asBoolean();
                break;
            case "DELETE report":
                events.clear();
                break;
            case "GET report":
                return Reply.json(Map.of("events", events));
            default:
                return Reply.status(404);
        }
        return Reply.status(200);
    }
}
