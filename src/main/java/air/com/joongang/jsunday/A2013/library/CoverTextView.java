/*
 * A TextView that reads a font family and three colour resources from its XML styled attributes,
 * applies the font from the app's assets, and lets callers switch the text among a default, a
 * highlight and a dark colour. The colours are resolved once while the view is constructed, so the
 * three setters only swap among cached values.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CoverTextView extends TextView
{
    private int _defaultColor;
    private int _highlightColor;
    private int _darkColor;

    public CoverTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        processAttributes(context, attrs);
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs)
    {
        Resources res = context.getResources();

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CoverTextView);

        String fontFamily = a.getString(R.styleable.CoverTextView_fontFamily);
        if (fontFamily == null) {
            fontFamily = "Roboto-Regular";
        }

        final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFamily + ".ttf");
        if(font != null) {
            setTypeface(font);
        }

        // Each colour attribute is read as a resource id with a fallback id, then resolved to a
        // colour int; an unset highlight attribute uses the platform's holo_blue_bright.
        this._defaultColor = res.getColor(a.getResourceId(R.styleable.CoverTextView_defaultFontColor, R.color.defaultFontColor));
        this._highlightColor = res.getColor(a.getResourceId(R.styleable.CoverTextView_highlightFontColor, android.R.color.holo_blue_bright));
        this._darkColor = res.getColor(a.getResourceId(R.styleable.CoverTextView_darkFontColor, R.color.darkFontColor));

        // New views start in the default colour until a caller picks another.
        setDefaultColor();

        // Recycled only after the last read, because a TypedArray may not be read once it has been
        // recycled.
        a.recycle();
    }

    public void setDefaultColor()
    {
        setTextColor(this._defaultColor);
    }

    public void setHighlightColor()
    {
        setTextColor(this._highlightColor);
    }

    public void setDarkColor()
    {
        setTextColor(this._darkColor);
    }
}
