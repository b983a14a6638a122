package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Stand-in for HtmlSpanner (not served): turns HTML into styled text through Android's own
 * {@link Html#fromHtml(String, int)}.
 */
public class HtmlSpanner {
    public Spannable fromHtml(String html) {
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
