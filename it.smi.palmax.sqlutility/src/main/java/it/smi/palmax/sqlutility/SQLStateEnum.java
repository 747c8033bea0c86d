/*
 * Wraps a fixed set of AS400 SQLSTATE strings in an enum whose toString returns the raw code, plus
 * a lookup back from a code string.
 */
package it.smi.palmax.sqlutility;

public class SQLStateEnum {
	
	/**
	 * SQLSTATE codes returned by the AS400.
	 */
	public static enum AS400SQLState{
		S23505("23505"),
		S55019("55019"),
		S23503("23503"),
		S57033("57033"),
		S42704("42704");
		private String code; 
		
		AS400SQLState(String s){
			code=s;
		}
		
		public String toString(){
			return code;
		}
		
		/**
		 * Compares case-insensitively against each constant's code, and returns null for null or
		 * unmatched input.
		 */
		public static AS400SQLState fromString(String code) {
	        if (code != null) {
	          for (AS400SQLState b : AS400SQLState.values()) {
	            if (code.equalsIgnoreCase(b.code)) {
	              return b;
	            }
	          }
	        }
	        return null;
	    }
	}

}
