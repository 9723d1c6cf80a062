package unnamed;

import java.util.Comparator;

/**
 * Orders search results by keyword, then devices before groups.
 */
public class SearchItemComparator implements Comparator<SearchBean> {

    @Override
    public int compare(SearchBean a, SearchBean b) {
        int byKeyword = a.getKeyword().compareTo(b.getKeyword());
        return byKeyword != 0 ? byKeyword : a.getType() - b.getType();
    }
}
