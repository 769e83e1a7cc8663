/*
 * Stand-in for the html-textview library's HtmlTextView (org.sufficientlysecure.htmltextview, not
 * served here): a TextView whose setHtml(String) shows the HTML through android.text.Html, with
 * its links clickable.
 * Written from the app's calls only.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML (null shows nothing). */
    @SuppressWarnings("deprecation")
    public void setHtml(String html) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(source));
        }
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
