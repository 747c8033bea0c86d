/*
 * Turns an id string into a BigDecimal, fetching a new one from the database when none is given.
 * For an empty or "0" id it runs the query built by getSQL: the configured GET_INDEX function,
 * called for the file name against SYSIBM.SYSDUMMY1.
 */
package it.smi.palmax.sqlutility;

import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;

public class IdGenerator {
	
	public static BigDecimal getFreeID(final String fileName, final String id){

		// A null id throws NullPointerException here, and non-numeric text makes new BigDecimal
		// throw NumberFormatException.
		if(id.isEmpty() || id.equals("0")){
			BigDecimal resultId = null;
			Statement st = null;
			ResultSet result = null;
			try {
				st = StatementFactory.newReadOnlyStatement(); //creo uno statement
				result = st.executeQuery(getSQL(fileName)); //Eseguo la query e memorizzo il ResultSet
				result.next(); //Mi sposto sul risultato
				resultId = result.getBigDecimal(1); //Leggo il risultato
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				StatementFactory.close(result, st);
			}
			// Null when the query fails or returns no row, since the exception is only printed.
			return resultId; //Ritorno il recordId
		}else{
			return new BigDecimal(id);
		}

	}

	/**
	 * For file ABC this gives SELECT <lib>.GET_INDEX(char('ABC')) FROM SYSIBM.SYSDUMMY1, with the
	 * library taken from SqlLibrary's configuration cache.
	 */
	public static String getSQL(final String fileName){
		StringBuilder sql = new StringBuilder("SELECT ")
		.append(SqlLibrary.getInstance().getConfigurationLibraryName("GET_INDEX")).append("(char('")
		.append(fileName).append("')) FROM ")
		.append(SqlLibrary.getInstance().getSysDummy());
		return sql.toString();
	}
	
}
