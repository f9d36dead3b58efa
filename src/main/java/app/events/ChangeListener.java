/*
 * Callback that takes an ApiException, or two Comment lists delivered together.
 */
package app.events;

import app.api.model.ApiException;
import app.api.model.Comment;

import java.util.List;

public interface ChangeListener {
    void onStart(ApiException apiException);
    void onChanged(List<Comment> list1, List<Comment> list2);
}
