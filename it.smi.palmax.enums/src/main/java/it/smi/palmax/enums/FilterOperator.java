/*
 * Top-level enum with the same nine operators and codes as Enums.FilterOperator, but a distinct
 * type; fromString throws RuntimeException for null or unknown codes.
 */
package it.smi.palmax.enums;

public enum FilterOperator {
	EqualTo("EQ"), GreaterThan("GT"), LessThan("LT"), DifferentFrom("NE"), LessOrEqualTo("LE"), GreaterOrEqualTo("GE"), Like("LK"), Between("BT"), InSet("IN");

	private final String code;

	FilterOperator(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}

	public static FilterOperator fromString(String code) {
		if (code != null) {
			for (FilterOperator b : FilterOperator.values()) {
				if (code.equalsIgnoreCase(b.code)) {
					return b;
				}
			}
		}
		throw new RuntimeException("operatore "+code+" inesistente");
	}
	
}
