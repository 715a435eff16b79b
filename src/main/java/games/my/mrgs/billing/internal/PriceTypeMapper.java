package games.my.mrgs.billing.internal;

import java.util.Arrays;
import java.util.List;

/**
 * "cons" is price type 0, "non-cons" 1, "subs" 2; an unknown type is -1.
 */
public final class PriceTypeMapper {
    static final List<String> TYPES = Arrays.asList("cons", "non-cons", "subs");

    public static int toPriceType(String type) {
        return TYPES.indexOf(type);
    }

    public static String toType(int priceType) {
        return TYPES.get(priceType);
    }
}
