/*
 * Holds two exact decimal bounds parsed from text and returns them unchanged through getters.
 */
package ada.amounts;

import java.math.BigDecimal;

public class DecimalRange {
    private BigDecimal low;
    private BigDecimal high;

    /**
     * Malformed text makes the BigDecimal constructor throw NumberFormatException.
     */
    public DecimalRange(String low, String high) {
        this.low = new BigDecimal(low);
        this.high = new BigDecimal(high);
    }

    public BigDecimal getLow() {
        return low;
    }

    public BigDecimal getHigh() {
        return high;
    }
}
