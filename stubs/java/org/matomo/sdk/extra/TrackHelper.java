// Stand-in for the Matomo Android SDK's TrackHelper: builds event and screen hits and hands them to a Tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public ScreenBuilder screen(String path) {
        return new ScreenBuilder(path);
    }

    public static class EventBuilder {
        private final Map<String, String> parameters = new LinkedHashMap<>();

        EventBuilder(String category, String action) {
            parameters.put("e_c", category);
            parameters.put("e_a", action);
        }

        public EventBuilder name(String name) {
            parameters.put("e_n", name);
            return this;
        }

        public EventBuilder path(String path) {
            parameters.put("url", path);
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(parameters);
        }
    }

    public static class ScreenBuilder {
        private final Map<String, String> parameters = new LinkedHashMap<>();

        ScreenBuilder(String path) {
            // The path goes out unchanged here, whereas the Matomo SDK expands a relative path
            // into a full URL under the app's base URL.
            parameters.put("url", path);
        }

        public ScreenBuilder title(String title) {
            parameters.put("action_name", title);
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(parameters);
        }
    }
}
