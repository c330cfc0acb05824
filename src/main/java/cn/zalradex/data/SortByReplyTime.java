/*
 * Comparator that orders items by last reply time, latest first, and gives zero for equal times.
 */
package cn.zalradex.data;

import java.util.Comparator;

public class SortByReplyTime  implements Comparator<QItem>{

    @Override
    public int compare(QItem o1, QItem o2) {

        return o1.getLastTime() < o2.getLastTime() ? 1 : (o1.getLastTime() > o2.getLastTime() ? -1 : 0);
    }

}
