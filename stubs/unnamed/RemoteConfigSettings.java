// Stand-in for Firebase Remote Config's settings (not served here).
package unnamed;

public class RemoteConfigSettings {
    public final long fetchIntervalSeconds;

    private RemoteConfigSettings(long fetchIntervalSeconds) {
        this.fetchIntervalSeconds = fetchIntervalSeconds;
    }

    public static class Builder {
        private long fetchIntervalSeconds;

        public Builder setFetchInterval(long seconds) {
            fetchIntervalSeconds = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchIntervalSeconds);
        }
    }
}
