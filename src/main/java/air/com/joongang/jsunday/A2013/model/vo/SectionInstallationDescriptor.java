/*
 * Adds an install flag, an installed version and a local storage id to a section description.
 */
package air.com.joongang.jsunday.A2013.model.vo;

public class SectionInstallationDescriptor extends SectionDescriptor
{
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
