/*
 * Declares the iSeries side of a connection: the AS400 system handle, a JDBC connection, password
 * changes and group profile lookup, added to the generic connection contract.
 */
package it.smi.palmax.remoting.iseries.connection;

import com.ibm.as400.access.AS400;

import it.smi.palmax.connection.interfaces.IConnection;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionISeries extends IConnection{

	/**
	 * CheckObjectUtils calls this once, in its static initializer, and reuses the returned handle
	 * for every object existence check.
	 */
	public AS400 getConnection();
	public boolean changePassword(String oldPassword, String newPassword, boolean checkOldPassword);
	public String getGroupProfile();
	public Connection getJDBCConnection() throws SQLException;
	public boolean changeSystemUserPassword(String crypOldPassword, String crypNewPassword);
	public boolean changeEnviromentSystemUserPassword(String userID, String crypNewPassword);
	public boolean isSystemPasswordExpired();
	public void setDataLibraryName(String libraryName);
}
