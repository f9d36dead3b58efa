/*
 * Wraps a URLSpan and, on a click, hands the link to the owning MessageViewHolder.
 */
package app.messages;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    public final MessagesAdapter.MessageViewHolder holder;
    public final URLSpan span;

    public LinkSpan(MessagesAdapter.MessageViewHolder holder, URLSpan span) {
        this.holder = holder;
        this.span = span;
    }

    @Override
    public void onClick(View widget) {
        String link = this.span.getURL();

        // Links starting with neither "http" nor "/" get a leading slash, so "help" becomes
        // "/help"; a null link passes on unchanged.
        if (link != null && !link.startsWith("http") && !link.startsWith("/")) {
            link = "/" + link;
        }

        this.holder.onLinkClicked(widget.getContext(), link);
    }
}
