/*
 * Maps aggregate totals to two-letter codes like Enums.AggregateFunctionType, except NONE, whose
 * code here is "00"; fromString ignores case and returns null on no match.
 */
package it.smi.palmax.enums;

public enum TotalType {
	NONE("00"), AVG("AV"), COUNT("CT"), MAX("MX"), MIN("MN"), STDDEV("SD"),
	VARIANCE("VR"), SUM("SM");

	private String code;

	TotalType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}

	public static TotalType fromString(String code) {
		if (code != null) {
			for (TotalType b : TotalType.values()) {
				if (code.equalsIgnoreCase(b.code)) {
					return b;
				}
			}
		}
		return null;
	}
}
