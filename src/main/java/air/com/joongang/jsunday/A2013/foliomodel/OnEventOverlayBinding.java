/*
 * Binding that ties an event type on a target overlay (click, double click or entering view) to
 * one action or action group. The nested enum parses event names.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding
{
	public enum Type
	{
		CLICK("click"),
		DOUBLECLICK("doubleclick"),
		ENTERVIEW("enterview");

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
					// Parsing ignores case, so "Click" matches CLICK; null or unknown text throws
					// IllegalArgumentException.
					if(value.equalsIgnoreCase(type.toString()))
					{
						return type;
					}
				}
			}
			throw new IllegalArgumentException("Unknown event type value");
		}	
		
		private String _name;
	}

	public OnEventOverlayBinding(Type type)
	{
		this.type = type;
	}
	
	public Type type;

	public String target;

	public BaseOverlayAction action;
}
