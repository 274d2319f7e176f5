// Stand-in for Firebase Cloud Messaging's message (not served here): sender, data payload and an
// optional notification with its body.
package unnamed;

import java.util.Map;

public class PushMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public PushMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
