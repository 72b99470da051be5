/*
 * Records a purchase receipt with the entitlement service and then marks the owning folio with the
 * matching entitlement type. Subscription receipts are registered without a folio ID, while other
 * receipts are tied to this folio's ID. The folio is then updated through a descriptor and
 * persisted, and a database failure is only logged.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.entitlement.EntitlementService;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.purchasing.Product;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

public class RegisterReceipt extends Operation<Void>
{
	@Inject
	EntitlementService _entitlementService;
	
	private Folio _folio;
	private Receipt _receipt;
	
	protected RegisterReceipt(Folio folio, Receipt receipt)
	{
		super(true);
		_folio = folio;
		_receipt = receipt;
	}
	
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// Runs after the base setup, making the folio this operation's owner.
		setOwner(_folio);
	}
	
	@Override
	protected void doWork() throws Throwable
	{
		
		// The same type test decides both which registration call is made and the entitlement type
		// written below.
		if (_receipt.type == Product.Type.SUBSCRIPTION)
		{
			_entitlementService.registerSubscriptionReceipt(_receipt);	
		}
		else
		{
			_entitlementService.registerReceipt(_folio.getId(), _receipt);
		}
		
		FolioDescriptor folioDescriptor = new FolioDescriptor();
		folioDescriptor.id = _folio.getId();
		// Any non-subscription type, not only single-issue purchases, is recorded as "receipt".
		folioDescriptor.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";
		
		_folio.updateWith(_key, folioDescriptor);
		
		try
		{
			_folio.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
	}
}
