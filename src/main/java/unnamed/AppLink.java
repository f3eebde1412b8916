package unnamed;

/**
 * One linked app on the exit screen: its name and the page it opens.
 */
public class AppLink {
    private String name;
    private String url;

    public AppLink(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
