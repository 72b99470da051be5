/*
 * Value object made of four nullable string fields that together identify an entitlement. equals
 * and hashCode both use the same four fields through Guava's null-tolerant helpers, so equal
 * objects always hash alike, and toString prints the same fields.
 */
package air.com.joongang.jsunday.A2013.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

@SuppressWarnings("nls")
public class Entitlement
{
    public String productId = null;
    public String type = null;
    public String subscriberId = null;
    public String subscriberType = null;

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("productId", productId).add("type", type).add("subscriberId", subscriberId)
                .add("subscriberType", subscriberType).toString();
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(productId, type, subscriberId, subscriberType);
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        // instanceof is false for null, so comparing with null returns false.
        if (other instanceof Entitlement)
        {
            Entitlement otherEntitlement = (Entitlement) other;
            // Objects.equal treats two nulls as equal, so two freshly created entitlements with
            // all fields null compare equal.
            if (Objects.equal(productId, otherEntitlement.productId) && Objects.equal(type, otherEntitlement.type)
                    && Objects.equal(subscriberId, otherEntitlement.subscriberId) && Objects.equal(subscriberType, otherEntitlement.subscriberType))
            {
                result = true;
            }
        }
        return result;
    }
}
