/*
 * A LinearLayout that, once inflated, looks up an optional sign-in TextView and an optional
 * learn-more TextView and fills each from an HTML string resource. Every link in that HTML is
 * replaced by a clickable span that reports the URL to an OnLinkClickListener rather than opening
 * it, and links are drawn without underlines. The listener can be set at any time, because each
 * click reads the field when it happens; with no listener set, clicks do nothing.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.R;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LibraryInfoView extends LinearLayout
{
    private TextView _signInTextView;
    private TextView _learnMoreTextView;

    private OnLinkClickListener _onLinkClickListener;

    public LibraryInfoView(Context context)
    {
        super(context);
    }

    public LibraryInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LibraryInfoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener)
    {
        this._onLinkClickListener = onLinkClickListener;
    }

    @Override
    protected void onFinishInflate()
    {
        // Either view may be absent from the inflated layout; a null lookup just skips that text.
        _signInTextView = (TextView)findViewById(R.id.sign_in_button);
        if (this._signInTextView != null){
            // LinkMovementMethod is what routes taps on a ClickableSpan to its onClick; without it
            // the links would not respond.
            this._signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
    		String signInMessage = getResources().getString(R.string.sign_in_message);
            setTextViewHTML(_signInTextView, signInMessage);
        }

        _learnMoreTextView = (TextView)findViewById(R.id.learn_more_textview);
        if (_learnMoreTextView != null){
            this._learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
    		String learnMoreMessage = getResources().getString(R.string.learn_more_message);
            setTextViewHTML(_learnMoreTextView,learnMoreMessage);
        }
    }
    
    protected void setTextViewHTML(TextView textView, String html)
    {
        // Html.fromHtml turns anchor tags into URLSpan objects, which getSpans then collects over
        // the whole text.
        CharSequence sequence = Html.fromHtml(html);
        // The text is copied into a SpannableStringBuilder so that spans can be added and removed.
        SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);
        
        URLSpan[] urls = ssb.getSpans(0, sequence.length(), URLSpan.class);      
        for (URLSpan span : urls) {
            makeLinkClickable(ssb, span);
        }
        
        textView.setText(ssb);
    }

    protected void makeLinkClickable(SpannableStringBuilder string, final URLSpan span)
    {
        // The replacement span reuses the original span's start, end and flags, so it covers
        // exactly the same link text.
        int start = string.getSpanStart(span);
        int end = string.getSpanEnd(span);
        int flags = string.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // The listener is read when the tap happens, not when the span is built.
                if (_onLinkClickListener != null) {
                    _onLinkClickListener.onClick(span.getURL());
                }
            }

            public void updateDrawState(TextPaint ds)
            {
                // call original first to populate ds attributes
                super.updateDrawState(ds);

                // then, override something we want
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(clickable, start, end, flags);
        // Removing the original URLSpan stops it from handling the tap by opening the URL itself.
        string.removeSpan(span);
    }

    public interface OnLinkClickListener
    {
        void onClick(String url);
    }
}
