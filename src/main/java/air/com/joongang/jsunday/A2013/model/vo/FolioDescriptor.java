/*
 * A serializable value object that describes one folio. It holds identity, format and viewer
 * versions, binding and dimensions, dates, store and pricing text, distribution state and
 * entitlement fields. It also holds the article and section descriptors the folio contains. Most
 * fields are public and null until assigned. The two descriptor lists start empty instead, so
 * callers can add to them without a null check.
 */
package air.com.joongang.jsunday.A2013.model.vo;

import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.model.DistributionState;
import air.com.joongang.jsunday.A2013.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolioDescriptor implements Serializable
{
    /**
     * This is a primitive boolean, so it defaults to false rather than null.
     */
    public boolean updateOnly = false;
    public String id = null;
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    public SupportedOrientations orientation = null;
    public Boolean isRightBinding = null;
    public TargetDimension targetDimensions = null;
    public Date date = null;
    public Date lastUpdated = null;
    public File root = null;
    public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();
    public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();
    /**
     * It has no initializer, so it starts null like the boxed fields.
     */
    public Long downloadSize;
    public String magazineTitle = null;
    public String folioNumber = null;
    public String description = null;
    public String storeDescription = null;
    public String issueTitle = null;
    public String subpath = null;
    public String filter = null;
    public Date coverDate = null;
    public String productId = null;
    public Boolean isFree = null;
    public Integer serverVersion = null;
    public Boolean hasSections = null;
    public DistributionState distributionState = null;
    public Integer landscapePreviewVersion = null;
    public Integer portraitPreviewVersion = null;
    public String issueId = null;
    public String price = null;
    /**
     * The value is held as a String, so any numeric use needs parsing first.
     */
    public String priceAmountMicros = null;
    public String priceCurrencyCode = null;
    public String entitlementType = null;
    public String subscriberId = null;
    public String subscriberType = null;
}
