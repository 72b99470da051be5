/*
 * Extends an article description with local install state: whether it is installed, which version
 * is installed, and its storage id.
 */
package air.com.joongang.jsunday.A2013.model.vo;

public class ArticleInstallationDescriptor extends ArticleDescriptor
{
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
