package unnamed;

/**
 * One MediaStore video bucket: its folder, first video and number of videos.
 */
public class Album {
    public long id;
    public String name;
    public String thumbnail;
    public int count;
    public String path;
    public boolean selected;

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
