/*
 * Groups child actions to run either in sequence or in parallel. Children are typed as
 * BaseOverlayAction, so a group can hold other groups, and the list stays null until assigned.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import java.util.List;

public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer
{
	public enum Type
	{
		SEQUENCE("sequence"),
		PARALLEL("parallel");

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
					// Unlike event-type parsing, this match is case-sensitive, so "Sequence"
					// fails; null or unknown text throws IllegalArgumentException.
					if(value.equals(type.toString()))
					{
						return type;
					}
				}
			}
			throw new IllegalArgumentException("Unknown group type");
		}
		
		private String _name;
	}

	public OverlayActionGroup(Type type)
	{
		this.type = type;
	}

	public Type type;
	public List<BaseOverlayAction> actions;
}
