package unnamed;

import java.util.Locale;

public class MeshNameUtils {

    /**
     * The sort key of a name: its pinyin in upper case, so names sort alphabetically by sound.
     */
    public static String buildKeyword(String name) {
        return PinyinUtils.toPinyin(name).toUpperCase(Locale.ROOT);
    }
}
