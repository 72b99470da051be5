/*
 * Pairs a container swipe direction with how it is handled, by scrolling or by changing state,
 * plus a flag that reverses the direction. Both nested enums keep their text form and parse it
 * back.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

/**
 * An {@link OverlayEvent} defines events for container type overlays and their binding behavior
 */
public class OverlayEvent
{
	public enum Type
	{
		VERTICAL_SWIPE("verticalSwipe"),
		HORIZONTAL_SWIPE("horizontalSwipe");
		
		Type(String name)
		{
			_name = name;
		}
		
		@Override
		public String toString() 
		{ 
			return _name; 
		}
		
		public static Type fromString(String value)
		{
			if (value != null)
			{
				for(Type type : Type.values())
				{
					// Case-sensitive, so "verticalswipe" fails while "verticalSwipe" matches; null
					// or unknown text throws IllegalArgumentException.
					if(value.equals(type.toString()))
					{
						return type;
					}
				}
			}
			throw new IllegalArgumentException("Unknown container event type");
		}
		
		private String _name;
	}
	
	public enum Handler
	{
		SCROLL("scroll"),
		CHANGE_STATE("changeState");
		
		Handler(String name)
		{
			_name = name;
		}

		@Override
		public String toString() 
		{ 
			return _name; 
		}

		public static Handler fromString(String value)
		{
			if (value != null)
			{
				for(Handler handler : Handler.values())
				{
					// Also case-sensitive: "changeState" matches but "changestate" throws
					// IllegalArgumentException, as does null.
					if(value.equals(handler.toString()))
					{
						return handler;
					}
				}
			}
			throw new IllegalArgumentException("Unknown container event handler");
		}	

		private String _name;		
	}	

	/**
	 * Type and handler stay null until set, because this class declares no constructor that fills
	 * them.
	 */
	public Type type;
	public Handler handler;

	public boolean reverseDirection = false;
}
