/*
 * Feeds a RecyclerView from a flat list that mixes HeaderItem titles and MessageItem rows, and
 * picks each row's type by the item's class. Message rows show author, date and an HTML body whose
 * links are rewritten to LinkSpan, so taps go through MessageViewHolder.onLinkClicked. Tapping a
 * row toggles the body and records the state in MessageItem.expanded, so a recycled holder
 * restores it on the next bind. The abstract onMessageExpanded runs whenever a row opens.
 */
package app.messages;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.IntentRouter;

import cz.gallator.app.R;
import cz.gallator.app.web.WebViewActivity;

import java.net.URI;
import java.util.List;

import app.log.Logger;

import app.api.model.Comment;

import prefs.DownloadsPreferences;

import text.StringUtils;

public abstract class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * The caller's list is kept, not copied, so whoever owns it decides what the adapter shows.
     */
    public final List<Object> items;

    public MessagesAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    // Called when a message row gets expanded
    abstract void onMessageExpanded(Comment message);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a MessageItem gets the header type; an object of some third class
        // would get a header holder that onBindViewHolder leaves untouched.
        Object item = this.items.get(position);
        if (item instanceof MessageItem) {
            return MessageViewHolder.TYPE_MESSAGE;
        }
        return HeaderViewHolder.TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == MessageViewHolder.TYPE_MESSAGE) {
            return new MessageViewHolder(this, inflater, parent);
        }
        if (viewType == HeaderViewHolder.TYPE_HEADER) {
            return new HeaderViewHolder(inflater, parent);
        }
        // Only reached for a type other than 1 or 2, which getItemViewType never returns.
        throw new IllegalStateException("Undefined recycler view type: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = this.items.get(position);
        if (item instanceof MessageItem) {
            MessageViewHolder vh = (MessageViewHolder) holder;
            Context ctx = this.context;
            MessageItem messageItem = (MessageItem) item;

            // The holder keeps the bound item so onClick can flip its expanded flag.
            vh.item = messageItem;

            // The name stays empty when there is no author or the login is empty; a system author
            // shows the support_user string whatever its login.
            String authorName = "";
            if (messageItem.author != null) {
                authorName = messageItem.author.login;
                if (StringUtils.isEmpty(authorName)) {
                    authorName = "";
                }
                if (messageItem.author.system) {
                    authorName = ctx.getString(R.string.support_user);
                }
            }
            vh.authorView.setText(authorName);
            vh.dateView.setText(DownloadsPreferences.formatDate(ctx, messageItem.dateCreated));
            vh.messageView.setText(linkifyHtml(vh, Html.fromHtml(messageItem.message)));
            // Without LinkMovementMethod the TextView would not pass taps on to the LinkSpan
            // objects.
            vh.messageView.setMovementMethod(LinkMovementMethod.getInstance());

            // Holders are reused across positions, so visibility and arrow rotation are set from
            // the item on every bind instead of being left from an earlier row.
            vh.messageView.setVisibility(messageItem.expanded ? View.VISIBLE : View.GONE);
            vh.arrowView.setRotation(messageItem.expanded ? 180 : 0);
        } else if (item instanceof HeaderItem) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            HeaderItem headerItem = (HeaderItem) item;

            vh.titleView.setText(headerItem.titleRes);
        }
    }

    /**
     * Copies the parsed HTML into a mutable builder and swaps each URLSpan for a LinkSpan over the
     * same range with the same flags, removing the original so only the LinkSpan answers taps
     * there.
     */
    private CharSequence linkifyHtml(MessageViewHolder holder, Spanned html) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
        Object[] urls = strBuilder.getSpans(0, html.length(), URLSpan.class);
        for (Object obj : urls) {
            URLSpan span = (URLSpan) obj;
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            strBuilder.setSpan(new LinkSpan(holder, span), start, end, flags);
            strBuilder.removeSpan(span);
        }
        return strBuilder;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Boxed Integer compared with int view types by unboxing; headers use 2.
         */
        public static final Integer TYPE_MESSAGE = 1;

        public final MessagesAdapter adapter;

        public final TextView authorView;
        public final TextView dateView;
        public final TextView messageView;
        public final AppCompatImageView arrowView;

        /**
         * Null until the first onBindViewHolder call, and onClick depends on it being set.
         */
        public MessageItem item;

        public MessageViewHolder(MessagesAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.v3_fragment_messages_row, parent, false));

            this.adapter = adapter;

            this.itemView.setOnClickListener(this);

            TextView authorView = this.itemView.findViewById(R.id.author);
            TextView dateView = this.itemView.findViewById(R.id.date);
            TextView messageView = this.itemView.findViewById(R.id.message);
            AppCompatImageView arrowView = this.itemView.findViewById(R.id.arrow);

            this.authorView = authorView;
            this.dateView = dateView;
            this.messageView = messageView;
            this.arrowView = arrowView;
        }

        // Opens in-app links through the router, anything else in the web view
        void onLinkClicked(Context context, String url) {
            // Only an Activity context tries the router; any other context goes straight to the
            // web view.
            if (context instanceof Activity) {
                try {
                    URI uri = new URI(url);
                    String host = uri.getHost();
                    String scheme = uri.getScheme();
                    // A missing scheme becomes https and a missing host becomes the fixed default
                    // host, and the port is dropped (-1). A relative "/gallery/5?x=1" therefore
                    // keeps its path and query under https and that host.
                    String resolvedScheme = StringUtils.isEmpty(scheme) ? "https" : scheme;
                    String resolvedHost = StringUtils.isEmpty(host) ? "app.example" : host;
                    IntentRouter.from(context)
                            .routeUri((Activity) context,
                            Uri.parse(new URI(resolvedScheme, uri.getUserInfo(), resolvedHost, -1, uri.getPath(),
                            uri.getQuery(), uri.getFragment()).toString()));
                    return;
                } catch (Exception e) {
                    // A URI that fails to parse, a null url, or a routing failure is logged, and
                    // the original url then opens in the web view.
                    Logger.logException(e);
                }
            }
            WebViewActivity.open(context, url);
        }

        @Override
        public void onClick(View v) {
            float rotation;
            // The body's visibility, not item.expanded, decides which way the toggle goes.
            if (this.messageView.getVisibility() == View.GONE) {
                this.messageView.setVisibility(View.VISIBLE);

                // Runs only when expanding, never when collapsing.
                this.adapter.onMessageExpanded(this.item);

                this.item.expanded = true;
                rotation = 180;
            } else {
                this.messageView.setVisibility(View.GONE);

                this.item.expanded = false;
                rotation = 0;
            }
            this.arrowView.setRotation(rotation);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public static final Integer TYPE_HEADER = 2;

        public final TextView titleView;

        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.v3_fragment_messages_row_header, parent, false));

            // The layout's root view itself is the title, so it must be a TextView or this cast
            // throws.
            this.titleView = (TextView) this.itemView;
        }
    }

    public static class HeaderItem {

        /**
         * A string resource id, passed to TextView.setText(int) when bound.
         */
        public final int titleRes;

        public HeaderItem(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    public static class MessageItem extends Comment {

        /**
         * Starts false, so every row built from a Comment opens collapsed.
         */
        public boolean expanded;

        /**
         * Copies author, id, dateCreated, message and read from the given Comment.
         */
        public MessageItem(Comment comment) {
            this.author = comment.author;
            this.id = comment.id;
            this.dateCreated = comment.dateCreated;
            this.message = comment.message;
            this.read = comment.read;
        }
    }
}
