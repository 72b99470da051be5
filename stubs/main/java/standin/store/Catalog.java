// The catalog of the store stand-ins: the products on sale, from stubs/catalog.txt (the path is
// relative to the project root, where the tests and the start command run).
package standin.store;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * The products the stores sell, each with its id, kind, price and title.
 */
public final class Catalog {

  /** The kind of a single issue. */
  public static final String SINGLE = "inapp";
  /** The kind of a subscription. */
  public static final String SUBSCRIPTION = "subs";

  private static List<Entry> _entries;

  private Catalog() {
  }

  /**
   * A product on sale.
   */
  public static final class Entry {
    public final String id;
    /** {@link #SINGLE} or {@link #SUBSCRIPTION}. */
    public final String kind;
    public final long priceAmountMicros;
    public final String currencyCode;
    public final String title;

    Entry(String line) {
      String[] fields = line.trim().split("\\s+", 5);
      id = fields[0];
      kind = fields[1];
      priceAmountMicros = Long.parseLong(fields[2]);
      currencyCode = fields[3];
      title = fields[4];
    }

    /**
     * The price as the store shows it, e.g. "$2.99".
     */
    public String price() {
      // The price is always formatted for Locale.US, so 2990000 micros in USD gives "$2.99", where
      // Google Play formats prices for the user's locale.
      NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
      format.setCurrency(Currency.getInstance(currencyCode));
      return format.format(BigDecimal.valueOf(priceAmountMicros, 6));
    }
  }

  /**
   * All products, in the file's order.
   */
  public static synchronized List<Entry> entries() {
    if (_entries == null) {
      List<Entry> entries = new ArrayList<Entry>();
      try {
        for (String line : Files.readAllLines(Paths.get("stubs/catalog.txt"), StandardCharsets.UTF_8)) {
          if (!line.startsWith("#") && !line.trim().isEmpty()) {
            entries.add(new Entry(line));
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      _entries = Collections.unmodifiableList(entries);
    }
    return _entries;
  }

  /**
   * The product with the id, or null if the stores don't sell it.
   */
  public static Entry get(String id) {
    for (Entry entry : entries()) {
      if (entry.id.equals(id)) {
        return entry;
      }
    }
    return null;
  }
}
