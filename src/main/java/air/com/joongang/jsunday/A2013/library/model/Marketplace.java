/*
 * Enumerates four marketplace values, one of them being NONE.
 */
package air.com.joongang.jsunday.A2013.library.model;

public enum Marketplace
{
    AMAZON,
    GOOGLE,
    SAMSUNG,
    NONE;
}
