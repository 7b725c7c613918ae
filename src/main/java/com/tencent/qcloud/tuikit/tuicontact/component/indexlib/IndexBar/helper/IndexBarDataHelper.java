/*
 * Computes index letters and sorts index-bar data in place. getFirstLetter upper-cases an ASCII
 * first letter and maps a two-byte GB2312 character to a letter through its area-position code and
 * the section table; anything else gets "#". sortSourceDatas sets tags on items that are not top,
 * then sorts them with a comparator that puts top items first.
 */
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexBean;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 计算索引字母并排序：英文取首字母大写；常用汉字（GB2312 一级字库，按拼音排列）由区位码查拼音首字母；其他为 "#"
 */
public class IndexBarDataHelper {
    public static final String OTHER_TAG = "#";

    // GB2312 一级汉字中各拼音首字母的起始区位码，最后一个是一级字库的结束
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Has one letter fewer than SECTION_STARTS has entries, because the last start only closes the
     * final range; there are no sections for I, U or V.
     */
    private static final String SECTION_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static String getFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return OTHER_TAG;
        }
        char first = text.charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(Character.toUpperCase(first));
        }
        // A character that encodes to one byte, such as a digit, gives a length other than 2 and
        // ends as "#".
        byte[] bytes = String.valueOf(first).getBytes(GB2312);
        if (bytes.length != 2) {
            return OTHER_TAG;
        }
        // Each byte minus 160 gives the area and the position. For example, bytes 0xB0 and 0xA1
        // give 16 * 100 + 1 = 1601, the first start, so the letter is A. Codes below 1601 or at
        // 5590 and above match no range.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < SECTION_LETTERS.length(); i++) {
            if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                return String.valueOf(SECTION_LETTERS.charAt(i));
            }
        }
        return OTHER_TAG;
    }

    /**
     * 给非置顶的数据算出索引字母，再排序：置顶的在前（保持原顺序），然后 A 到 Z，"#" 在最后，同一字母内按拼音
     */
    public static void sortSourceDatas(List<? extends BaseIndexBean> datas) {
        for (BaseIndexBean bean : datas) {
            if (!bean.isTop()) {
                bean.setBaseIndexTag(getFirstLetter(bean.getTarget()));
            }
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(datas, new Comparator<BaseIndexBean>() {
            @Override
            public int compare(BaseIndexBean a, BaseIndexBean b) {
                if (a.isTop() || b.isTop()) {
                    // Top items sort before all others, and two top items compare equal, so the
                    // stable Collections.sort keeps their original order.
                    return Boolean.compare(b.isTop(), a.isTop());
                }
                // Letters rank by character code and "#" ranks by Character.MAX_VALUE, so "#"
                // sorts last; for example, A against C gives 65 - 67 = -2.
                int byTag = rank(a.getBaseIndexTag()) - rank(b.getBaseIndexTag());
                if (byTag != 0) {
                    return byTag;
                }
                // Within one letter, the China-locale collator orders the targets; String.valueOf
                // turns a null target into the text "null".
                return collator.compare(String.valueOf(a.getTarget()), String.valueOf(b.getTarget()));
            }
        });
    }

    private static int rank(String tag) {
        return OTHER_TAG.equals(tag) ? Character.MAX_VALUE : tag.charAt(0);
    }
}
