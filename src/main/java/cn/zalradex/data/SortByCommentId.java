/*
 * Comparator that orders comments by comment id, largest id first.
 */
package cn.zalradex.data;

import java.util.Comparator;

public class SortByCommentId implements Comparator<CommentItem>{

    @Override
    public int compare(CommentItem o1, CommentItem o2) {

        return o1.getCommentId() < o2.getCommentId() ? 1 : -1;
    }

}
