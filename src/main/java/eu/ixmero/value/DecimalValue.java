/*
 * Holds a BigDecimal; it counts as known when the status is KNOWN, even with a null value.
 */
package eu.ixmero.value;

import java.math.BigDecimal;

public final class DecimalValue extends StatusValue<BigDecimal> {

    private static final long serialVersionUID = 8983977873989153444L;

    @Override
    public final boolean isKnown() {
        return status == ValueStatus.KNOWN;
    }

}
