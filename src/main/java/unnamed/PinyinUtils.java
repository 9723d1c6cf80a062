/*
 * Replaces each Chinese character in the text with its first pinyin reading, lower case and
 * without tones, and copies every other character unchanged. MeshNameUtils upper-cases the result
 * to build sort keys.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * Chinese characters become lower-case pinyin without tones; other characters stay.
     */
    public static String toPinyin(String text) {
        // A null text gives "", so sort keys never hold null.
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so each reading stays plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // The loop walks UTF-16 chars, so a character outside the basic plane arrives as two
        // halves, and each half is copied unchanged.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // A null or empty result means the char has no reading, such as a Latin letter or a
            // digit, and it is kept as it is.
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings always takes its first one, so the same
                // character gives the same key whatever its context.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
