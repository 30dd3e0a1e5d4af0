/*
 * Renders an HTML string into a TextView, then restyles its links so they draw without an
 * underline. setHtmlText sets the parsed text and copies it into a SpannableString. It then swaps
 * each URLSpan for a NoUnderlineUrlSpan with the same URL and range, and sets the text again.
 */
package us.bridanix.lighting.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class HtmlTextHelper {
    public static final HtmlTextHelper INSTANCE = new HtmlTextHelper();

    private HtmlTextHelper() {
    }

    public final void setHtmlText(TextView textView, String text) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        CharSequence html = Html.fromHtml(text);
        // If parsing yields null, the view keeps its current text, and that text is restyled
        // instead.
        if (html == null) {
            html = textView.getText();
        }

        textView.setText(html);
        CharSequence currentText = textView.getText();
        SpannableString str = new SpannableString(currentText);
        URLSpan[] spans = (URLSpan[]) str.getSpans(0, str.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = str.getSpanStart(span);
            int end = str.getSpanEnd(span);
            str.removeSpan(span);
            Intrinsics.checkNotNullExpressionValue(span, "span");
            String url = span.getURL();
            Intrinsics.checkNotNullExpressionValue(url, "span.url");
            // The replacement covers the same start and end as the removed span, so the clickable
            // range and the URL stay the same.
            str.setSpan(new HtmlTextHelper.NoUnderlineUrlSpan(url), start, end, 0);
        }

        textView.setText((CharSequence)str);
    }

    private static final class NoUnderlineUrlSpan extends URLSpan {
        public NoUnderlineUrlSpan(String url) {
            super(url);
            Intrinsics.checkNotNullParameter(url, "url");
        }

        public void updateDrawState(TextPaint ds) {
            Intrinsics.checkNotNullParameter(ds, "ds");
            // Calling super first keeps the usual link color and state; only the underline is
            // turned off afterwards.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
