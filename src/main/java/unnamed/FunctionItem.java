package unnamed;

/**
 * One "more functions" tile: icon, title string and the page_type it opens.
 */
public class FunctionItem {
    public int iconRes;
    public int title;
    public int pageType;

    public FunctionItem(int iconRes, int title, int pageType) {
        this.iconRes = iconRes;
        this.title = title;
        this.pageType = pageType;
    }
}
