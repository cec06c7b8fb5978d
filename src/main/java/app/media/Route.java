package app.media;

/**
 * One server route: the REST base, the WebSocket URL and the file base that go together.
 */
public final class Route {
    public final String name;
    public final String apiBaseUrl;
    public final String wsUrl;
    public final String fileBaseUrl;
    public final int priority;

    /**
     * The three URLs travel together, so a route change moves REST, socket and files at once.
     */
    public Route(String name, String apiBaseUrl, String wsUrl, String fileBaseUrl, int priority) {
        this.name = name;
        this.apiBaseUrl = apiBaseUrl;
        this.wsUrl = wsUrl;
        this.fileBaseUrl = fileBaseUrl;
        this.priority = priority;
    }
}
