package api.callback;

/** The paging state of a message list load, which MessageListHandler reads back. */
public interface MessageListCallback {
}
