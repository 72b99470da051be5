/*
 * Adds local install state to a folio description, with lists of article and section install
 * descriptors that start empty alongside the inherited descriptor lists.
 */
package air.com.joongang.jsunday.A2013.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolioInstallationDescriptor extends FolioDescriptor
{
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
    public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<ArticleInstallationDescriptor>();
    public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<SectionInstallationDescriptor>();
}
