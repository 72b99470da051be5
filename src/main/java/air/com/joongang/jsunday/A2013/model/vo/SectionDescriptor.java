/*
 * The serializable name and server version of one folio section; both start null.
 */
package air.com.joongang.jsunday.A2013.model.vo;

import java.io.Serializable;

public class SectionDescriptor implements Serializable
{
    public String name = null;
    public Integer serverVersion = null;
}
