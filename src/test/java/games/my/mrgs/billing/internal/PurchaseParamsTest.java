/*
 * Checks PurchaseParams builder validation. A product, a non-empty application id and a non-empty
 * user id are required, and the developer payload has a length limit.
 */
package games.my.mrgs.billing.internal;

import static org.junit.Assert.assertThrows;

import games.my.mrgs.billing.internal.mygames.GameProduct;

import org.junit.Test;

public class PurchaseParamsTest {
    private PurchaseParams.Builder valid() {
        return PurchaseParams.builder().setProduct(new GameProduct("gems")).setApplicationId("7").setUserId("user-1");
    }

    @Test
    public void buildRejectsMissingValuesAndLongPayloads() {
        valid().setDeveloperPayload("x".repeat(255)).build();
        assertThrows(IllegalArgumentException.class, () -> PurchaseParams.builder().setApplicationId("7").setUserId("u").build());
        assertThrows(IllegalArgumentException.class, () -> valid().setApplicationId("").build());
        assertThrows(IllegalArgumentException.class, () -> valid().setUserId("").build());
        // 128 'я' are fewer characters than 255 'x' but take 256 bytes in UTF-8, so the limit
        // counts encoded bytes. Exceeding it throws IllegalStateException, unlike the missing
        // values.
        assertThrows(IllegalStateException.class, () -> valid().setDeveloperPayload("я".repeat(128)).build());
    }
}
