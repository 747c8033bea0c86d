/*
 * Holds catalog column names and SQL text. The query strings are formatted once, when queries
 * initializes. SQL_TYPE_QUERY embeds SqlLibrary's catalog names. The other queries embed the data
 * library of the connection current at that moment and keep it from then on.
 */
package it.smi.palmax.sqlutility;

import it.smi.palmax.connection.ConnectionFactory;

public final class SqlLibraryUtils {

	/**
	 * Field names of SYSCOLUMNS
	 *
	 */
	public static final class syscolumns {
		public static final String COLUMN_NAME = "COLUMN_NAME";
		public static final String DATA_TYPE = "DATA_TYPE";
		public static final String COLUMN_TEXT = "COLUMN_TEXT";
	}

	/**
	 * Queries used by the {@link SqlLibrary}
	 *
	 */
	public static final class queries {

		/**
		 * Parameters in bind order are column name, table name and schema, the same order
		 * SqlLibrary.getSqlType uses.
		 */
		public static final String SQL_TYPE_QUERY = String
				.format("select t1.JDBC_DATA_TYPE from %s t0 join %s t1 on t0.DATA_TYPE = t1.TYPE_NAME where t0.COLUMN_NAME = ? AND t0.TABLE_NAME = ? AND t0.TABLE_SCHEMA = ?",
						SqlLibrary.getInstance().getSysColumns(), 
						SqlLibrary.getInstance().getSqlTypeInfo());
		
		/**
		 * %% becomes a literal %, so concat(?, '%') matches table names that start with the bound
		 * prefix: prefix AB matches ABC.
		 */
		public static final String SQL_TABLE_CONTENT_ASSIST = String
				.format("select TABLE_NAME, TABLE_TEXT from QSYS2.SYSTABLES where TABLE_SCHEMA = '%s' and TABLE_NAME like concat(?, '%%') order by TABLE_NAME",
						ConnectionFactory.getInstance().getCurrentISeriesConnection().getProfile()
						.getDataLibraryName());
		public static final String SQL_FIELD_CONTENT_ASSIST = String
				.format("select COLUMN_NAME, COLUMN_TEXT from QSYS2.SYSCOLUMNS where TABLE_SCHEMA = '%s' and TABLE_NAME = ? and COLUMN_NAME like concat(?, '%%') order by COLUMN_NAME",
						ConnectionFactory.getInstance().getCurrentISeriesConnection().getProfile()
						.getDataLibraryName());
		/**
		 * %1$s places the one schema in both subqueries. The binds are table, column prefix, table
		 * again, then an exact column, and only columns whose DATA_TYPE and LENGTH match that
		 * column are kept.
		 */
		public static final String SQL_FIELD_CONTENT_ASSIST_FILTER = String
				.format("select A.COLUMN_NAME, A.COLUMN_TEXT from (select COLUMN_NAME, COLUMN_TEXT, COLUMN_HEADING, DATA_TYPE,LENGTH from QSYS2.SYSCOLUMNS where TABLE_SCHEMA = '%1$s' and TABLE_NAME = ? and COLUMN_NAME like concat(?, '%%')) as A inner join (select column_name,DATA_TYPE,LENGTH from QSYS2.SYSCOLUMNS where TABLE_SCHEMA = '%1$s' and TABLE_NAME = ? and COLUMN_NAME=?) as B on A.DATA_TYPE = B.DATA_TYPE and A.LENGTH = B.LENGTH order by A.COLUMN_NAME",
						ConnectionFactory.getInstance().getCurrentISeriesConnection().getProfile()
						.getDataLibraryName());
	}

}
