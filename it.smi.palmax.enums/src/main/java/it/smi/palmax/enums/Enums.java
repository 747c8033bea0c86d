/*
 * Groups nested enums that map constants to short string codes. In most of them toString returns
 * the code rather than the constant name, and a static fromString maps a code back by a
 * case-insensitive scan, returning null when nothing matches. FilterOperator throws instead of
 * returning null. LevelType keeps one character per level and compares levels by it in authorized.
 * MMCategory tags each constant with an MMCategoryGroup and exposes a cached array for lookup by
 * ordinal. LabelAspect and MMCategoryGroup are plain enums without codes.
 */
package it.smi.palmax.enums;

import java.io.Serializable;

public class Enums implements Serializable {

	/**
	 * Each field type carries a one-letter code, and toString returns that code rather than the
	 * name, so printing or concatenating number yields "N".
	 */
	public static enum FieldType {
		string("S"), number("N"), date("D"), smallInt("L"), bool("B"), integer("I"), floatDouble("F"), timestamp("Z");
		private final String code;

		FieldType(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Linear scan over values() using equalsIgnoreCase, so "d" and "D" both give date. A null
		 * or unknown code returns null, which callers must handle.
		 */
		public static FieldType fromString(String code) {
			if (code != null) {
				for (FieldType b : FieldType.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum Align {
		NONE(""), left("0"), center("1"), right("2");

		private final String code;

		Align(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Same lookup as FieldType: a null code or one matching no constant gives null, and case
		 * is ignored.
		 */
		public static Align fromString(String code) {
			if (code != null) {
				for (Align b : Align.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum PickerType {
		normalPicker("N"), fastPicker("F");

		private final String code;

		PickerType(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		public static PickerType fromString(String code) {
			if (code != null) {
				for (PickerType b : PickerType.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Codes "0" to "5" follow declaration order, and only the first character of each is stored,
	 * so the character order ranks the levels for authorized.
	 */
	public static enum LevelType {
		DEFAULT("0"), APPLICATION("1"), VERTICALIZATION("2"), COMPANY("3"), USER_GROUP("4"), USER("5");
		/**
		 * Cached copy of values(), which builds a new array on every call; fromString scans this
		 * shared array instead.
		 */
		public static final LevelType[] LevelTypes = values();
		private final char code;

		LevelType(String code) {
			this.code = code.charAt(0);
		}

		@Override
		public String toString() {
			return String.valueOf(code);
		}

		/**
		 * Only the first character of the input is compared, so "12" resolves to APPLICATION. A
		 * null input returns null, and an empty string throws StringIndexOutOfBoundsException from
		 * charAt.
		 */
		public static LevelType fromString(String code) {
			if (code != null) {
				char c = code.charAt(0);
				for (LevelType b : LevelType.LevelTypes) {
					if (c == b.code) {
						return b;
					}
				}
			}
			return null;
		}

		/**
		 * True when mine's code character is less than or equal to against's. DEFAULT ('0') is
		 * authorized against every level, equal levels give true, and USER ('5') against COMPANY
		 * ('3') gives false. A null argument throws NullPointerException on the field access.
		 */
		public static boolean authorized(LevelType mine, LevelType against) {
			if (mine.code <= against.code)
				return true;
			else
				return false;
		}

	}

	public static enum SortAbility {
		NO("0"), ascendent("1"), descendent("2"), ascDesc("3");
		private final String code;

		SortAbility(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * A code outside "0" to "3" returns null; digits have no case, so the case-insensitive
		 * match changes nothing here.
		 */
		public static SortAbility fromString(String code) {
			if (code != null) {
				for (SortAbility b : SortAbility.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum ThousandSeparatorStyle {
		retrieveFromABP("0"), yes("1"), no("2");
		private final String code;

		ThousandSeparatorStyle(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Only "0", "1" and "2" resolve; anything else, including null, gives null.
		 */
		public static ThousandSeparatorStyle fromString(String code) {
			if (code != null) {
				for (ThousandSeparatorStyle b : ThousandSeparatorStyle.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum RoundingStyle {
		retrieveFromABP("0"), halfEven("1"), truncate("2");
		private final String code;

		RoundingStyle(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Returns null for codes other than "0" to "2", so a caller cannot tell an unknown code
		 * from a missing one.
		 */
		public static RoundingStyle fromString(String code) {
			if (code != null) {
				for (RoundingStyle b : RoundingStyle.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum SignStyle {
		retrieveFromABP("0"), no("1"), Right("2"), Left("3");
		private final String code;

		SignStyle(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Codes run "0" to "3"; "4" or null give null.
		 */
		public static SignStyle fromString(String code) {
			if (code != null) {
				for (SignStyle b : SignStyle.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum LabelAspect {
		oneLine, twoLines
	}

	public static enum AggregateFunctionType {
		NONE(""), AVG("AV"), COUNT("CT"), MAX("MX"), MIN("MN"), STDDEV("SD"), VARIANCE("VR"), SUM("SM");
		private final String code;

		AggregateFunctionType(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Two-letter codes match regardless of case, so "sm" gives SUM.
		 */
		public static AggregateFunctionType fromString(String code) {
			if (code != null) {
				for (AggregateFunctionType b : AggregateFunctionType.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

	public static enum FilterOperator {
		EqualTo("EQ"), GreaterThan("GT"), LessThan("LT"), DifferentFrom("NE"), LessOrEqualTo("LE"), GreaterOrEqualTo("GE"), Like("LK"), Between("BT"), InSet("IN");

		private final String code;

		FilterOperator(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Unlike the other lookups here, no null is returned: a null or unknown code throws
		 * RuntimeException whose message contains the code text, or "null".
		 */
		public static FilterOperator fromString(String code) {
			if (code != null) {
				for (FilterOperator b : FilterOperator.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			throw new RuntimeException("operatore " + code + " inesistente");
		}
	}

	/**
	 * Coarse group that each MMCategory constant belongs to, read through getCategoryGroup.
	 */
	public static enum MMCategoryGroup {
		cgField, cgQuery, cgLevelHeader, cgGroupbox, cgGroup, cgFieldGroup
	}

	/**
	 * The trailing numbers record each constant's ordinal, so inserting or reordering constants
	 * shifts every later ordinal and every MMCategories index.
	 */
	public static enum MMCategory {
		cFieldNew(MMCategoryGroup.cgField), // 0
		cFieldDeleted(MMCategoryGroup.cgField), // 1
		cFieldMetadata(MMCategoryGroup.cgField), // 2
		cFieldGroupable(MMCategoryGroup.cgField), // 3
		cFieldLabel(MMCategoryGroup.cgField), // 4
		cFieldCustomLabel(MMCategoryGroup.cgField), // 5
		cFieldInsertUpdateWorkField(MMCategoryGroup.cgField), // 6
		cFieldRequired(MMCategoryGroup.cgField), // 7
		cFieldFilterabilitySortability(MMCategoryGroup.cgField), // 8
		cFieldReplicate(MMCategoryGroup.cgField), // 9
		cFieldCollapsable(MMCategoryGroup.cgField), // 10
		cFieldGroupBoxID(MMCategoryGroup.cgField), // 11
		cFieldColumnVisible(MMCategoryGroup.cgField), // 12
		cFieldColumnWidth(MMCategoryGroup.cgField), // 13
		cFieldColumnAlignment(MMCategoryGroup.cgField), // 14
		cFieldDescription(MMCategoryGroup.cgField), // 15
		cFieldState(MMCategoryGroup.cgField), // 16
		cFieldDontLoad(MMCategoryGroup.cgField), // 17
		cFieldSequence(MMCategoryGroup.cgField), // 18
		cFieldDefault(MMCategoryGroup.cgField), // 19
		cFieldCelleditor(MMCategoryGroup.cgField), // 20
		cFieldRange(MMCategoryGroup.cgField), // 21
		cFieldAggregateFunction(MMCategoryGroup.cgField), // 22
		cQueryNew(MMCategoryGroup.cgQuery), // 23
		cQueryDeleted(MMCategoryGroup.cgQuery), // 24
		cQueryChanged(MMCategoryGroup.cgQuery), // 25
		/**
		 * These four belong to cgLevelHeader, not cgQuery or cgGroup, so getCategoryGroup on
		 * cQueryDefaultChanged returns cgLevelHeader.
		 */
		cQueryDefaultChanged(MMCategoryGroup.cgLevelHeader), // 26
		cGroupDefaultChanged(MMCategoryGroup.cgLevelHeader), // 27
		cOpenTrackersChanged(MMCategoryGroup.cgLevelHeader), // 28
		cOpenQueryEditorChanged(MMCategoryGroup.cgLevelHeader), // 29
		cGroupboxNew(MMCategoryGroup.cgGroupbox), // 30
		cGroupboxDeleted(MMCategoryGroup.cgGroupbox), // 31
		cGroupboxLabel(MMCategoryGroup.cgGroupbox), // 32
		cGroupboxExpanded(MMCategoryGroup.cgGroupbox), // 33
		cGroupboxState(MMCategoryGroup.cgGroupbox), // 34
		cGroupNew(MMCategoryGroup.cgGroup), // 35
		cGroupDeleted(MMCategoryGroup.cgGroup), // 36
		cGroupLabel(MMCategoryGroup.cgGroup), // 37
		cGroupState(MMCategoryGroup.cgGroup), // 38
		cGroupSequence(MMCategoryGroup.cgGroup), // 39
		cGroupFieldschange(MMCategoryGroup.cgGroup), // 40
		cFieldGroup(MMCategoryGroup.cgFieldGroup);// 41

		/**
		 * Cached values() array indexed by ordinal, so MMCategories[23] is cQueryNew.
		 */
		public static final MMCategory[] MMCategories = values();

		private final MMCategoryGroup group;

		MMCategory(MMCategoryGroup group) {
			this.group = group;
		}

		public MMCategoryGroup getCategoryGroup() {
			return group;
		}

	}

	/**
	 * Direzione di inserimiento record
	 */
	public static enum AddRecordPosition {
		arFirst("F"), arCurrentRow("C"), arLast("L");
		private final String code;

		AddRecordPosition(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}

		/**
		 * Case-insensitive, so "l" gives arLast; null or an unknown code gives null.
		 */
		public static AddRecordPosition fromString(String code) {
			if (code != null) {
				for (AddRecordPosition b : AddRecordPosition.values()) {
					if (code.equalsIgnoreCase(b.code)) {
						return b;
					}
				}
			}
			return null;
		}
	}

}
