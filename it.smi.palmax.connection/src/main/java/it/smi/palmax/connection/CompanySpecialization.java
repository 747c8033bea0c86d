/*
 * Company specializations, each tied to a string code that toString returns, with fromString
 * mapping a code back to its constant.
 */
package it.smi.palmax.connection;

public enum CompanySpecialization {

	NONE(""),
	BASIC("0"),
	METALMECCANICO_PROCESSO("1"),
	METALMECCANICO_COMMESSA("2"),
	COMMERCIO("3"),
	ALIMENTARE("4"),
	VINICOLO("5"),
	MOBILI("6"),
	PARQUET("7");
	
	private String code;
	private CompanySpecialization(String code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		return code;
	}
	
	/**
	 * Compares case-insensitively in declaration order; a null code or one matching no constant
	 * gives null.
	 */
	public static CompanySpecialization fromString(String code) {
		
		if (code != null) {
			for (CompanySpecialization specialization : CompanySpecialization.values()) {
				if (code.equalsIgnoreCase(specialization.code)) {
					return specialization;
				}
			}
		}
		
		return null;
	}
}
