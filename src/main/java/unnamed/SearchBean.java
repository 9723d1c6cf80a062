/*
 * Search result entry with keyword, mesh ID, type, name and icon resource, each set and read
 * through accessors.
 */
package unnamed;

public class SearchBean {
    private String keyword;
    private int meshId;
    private int type;
    private String name;
    private int iconRes;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        // The keyword is left out of the text, so two beans that differ only by keyword print the
        // same.
        return "SearchBean{" +
                "meshId=" + meshId +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", iconRes=" + iconRes +
                '}';
    }
}
