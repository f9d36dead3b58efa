package network;

/** The comments layout that a comment-list load fills; CommentListCallback reads it back. */
public interface CommentsListener {
}
