/*
 * Holds an immutable pair of non-negative pixel-free integers, a wide and a narrow dimension,
 * where wide is never smaller than narrow. It parses pairs from text such as "1024x768" and prints
 * them back in the same form. Because equals and hashCode use only the two fields, instances work
 * as map keys and set members.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Simple value class which represents a wide and a narrow dimension.
 */
public class TargetDimension implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Compiled lazily on the first fromString call and reused by every later call.
     */
    private static Pattern _dimensionParsePattern = null;

    public final int wideDimension;
    public final int narrowDimension;
    
    public TargetDimension (int dimension1, int dimension2)
    {
        // Rejects negative values and any pair whose first value is smaller than the second, so
        // every instance keeps wide >= narrow; fromString swaps its values before calling here to
        // satisfy this.
        if (dimension1 < 0  ||  dimension2 < 0
            ||  dimension1 < dimension2)
            throw new IllegalArgumentException ("Invalid target dimensions");

        wideDimension = dimension1;
        narrowDimension = dimension2;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(obj instanceof TargetDimension))
            return false;
        if (obj == this)
            return true;
        TargetDimension other = (TargetDimension )obj;
        return this.wideDimension == other.wideDimension &&
               this.narrowDimension == other.narrowDimension;
    }
    
    @Override
    public int hashCode()
    {
        // Mixes both fields so that equal objects hash alike, e.g. 1024x768 gives 1024*37+768 =
        // 38656.
        return this.wideDimension * 37 + this.narrowDimension;
    }
    
    @Override
    @SuppressLint("DefaultLocale")
	public String toString()
    {
        // Produces "wide x narrow" without spaces, e.g. "1024x768", the same shape fromString
        // splits on 'x'.
        return String.format("%dx%d", this.wideDimension, this.narrowDimension);
    }
    
    public static TargetDimension fromString (String string)
    {
        if (_dimensionParsePattern == null)
            _dimensionParsePattern = Pattern.compile ("x");
        
        TargetDimension newDimension = null;
        
        // A null or empty string yields a 0x0 dimension instead of an exception.
        if (string == null  ||  string.isEmpty())
        	newDimension = new TargetDimension (0, 0);
        else
        {
            String[] dimensionValueArray = _dimensionParsePattern.split (string);
            // Split drops trailing empty strings, so "1024x" gives one element and is rejected
            // here, as is "1x2x3" with three.
            if (dimensionValueArray.length != 2)
                throw new IllegalArgumentException (
                    "Parameter needs to include exactly two numbers separated by an 'x'");
            
            // Non-numeric parts such as "abc" make Integer.parseInt throw NumberFormatException.
            int xVal = Integer.parseInt (dimensionValueArray[0]);
            int yVal = Integer.parseInt (dimensionValueArray[1]);

            // The larger value is always the wide dimension
            if (xVal < yVal)
            {
                int tempVal = xVal;
                xVal = yVal;
                yVal = tempVal;
            }
            
            newDimension = new TargetDimension (xVal, yVal);
        }
        
        return newDimension;
    }
}
