/*
 * Empty class with no fields or methods; only its type exists.
 */
package air.com.joongang.jsunday.A2013.utils;

public class ModificationKey {
}
