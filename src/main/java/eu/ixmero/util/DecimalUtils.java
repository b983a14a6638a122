package eu.ixmero.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public final class DecimalUtils {

	/**
	 * Rounds to the nearest multiple of the step, with the scale taken from the step. For 7.26
	 * with step 0.5: 7.26 × 2 = 14.52, which rounds to 15, and 15 / 2 = 7.5 at scale 1. A null or
	 * non-positive step returns the value unchanged.
	 */
	public static BigDecimal roundToStep(Number value, Double pStep) {
		if (value != null && pStep != null && pStep > 0) {
			BigDecimal step = toBigDecimal(pStep).stripTrailingZeros();
			int scale = step.scale();
			double multiplier = 1 / pStep;
			double roundedValue = multiplier * value.doubleValue();
			Double.isNaN(roundedValue);
			roundedValue = Math.round(roundedValue) / multiplier;
			return toBigDecimal(roundedValue).setScale(scale, RoundingMode.HALF_UP);
		} else {
			return toBigDecimal(value);
		}
	}

	/* Compare a list of BigDecimals using min()
	 * Skip nulls if some but not all values are null
	 * NULL in, NULL out
	 */
	public static BigDecimal min(BigDecimal... values) {
		BigDecimal res = null;

		for (BigDecimal val : values) {
			if (val != null) {
				if (res == null) {
					res = val;
				} else {
					res = res.min(val);
				}
			}
		}

		return res;
	}


	/* Compare a list of BigDecimals using max()
	 * Skip nulls if some but not all values are null
	 * NULL in, NULL out
	 */
	public static BigDecimal max(BigDecimal... values) {
		BigDecimal res = null;

		for (BigDecimal val : values) {
			if (val != null) {
				if (res == null) {
					res = val;
				} else {
					res = res.max(val);
				}
			}
		}

		return res;
	}

	public static BigDecimal toBigDecimal(Number value) {
		if (value == null) {
			return null;
		} else {
			if (value instanceof BigDecimal) {
				return (BigDecimal) value;
			} else {
				String str = value.toString();
				return parseBigDecimal(str);
			}
		}
	}

	public static BigDecimal parseBigDecimal(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		} else {
			// "12" becomes "12.0" and "1e5" becomes "1.0e5".
			if (!value.contains(".")) {
				if (value.contains("e")) {
					value = value.replace("e", ".0e");
				} else {
					value = value + ".0";
				}
			}

			try {
				// DECIMAL64 keeps 16 significant digits. Unparsable text is logged and gives null.
				return new BigDecimal(value, MathContext.DECIMAL64);
			} catch (Exception ex1) {
				AppLog.warn("Invalid number: " + value, ex1);
				return null;
			}
		}
	}

	public static Number clamp(Number n, Number min, Number max) {
		// Null bounds are ignored. When min > max the result is max, and a null n yields min
		// limited by max.
		return min(max(toBigDecimal(n), toBigDecimal(min)), toBigDecimal(max));
	}
}
