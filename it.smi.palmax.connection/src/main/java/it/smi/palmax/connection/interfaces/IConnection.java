/*
 * Session with a remote system: login, credentials, messages, password expiry, and department
 * selection with its profile.
 */
package it.smi.palmax.connection.interfaces;

import it.smi.palmax.connection.profile.Department;
import it.smi.palmax.connection.profile.Profile;

public interface IConnection {

	public boolean login();
	
	public boolean isAuthenticate();
	
	public boolean isDepartmentRequired();
	
	public String getUserLogin();
	
	public String getCurrentUser();
	
	public String getPassword();

	public void setPassword(String password);

	public String getSystem();
	
	public void disconnect();
	
	public String getMessages();
	
	public boolean isPasswordExpired();
	
	/**
	 * ConnectionFactory calls this when a reused connection's system, user or password differs
	 * from the requested ones.
	 */
	public void changeLoginCredential(String systemName, String user, String password) throws Exception;
	
	public void connectToDepartment(Department department) throws Exception;
	
	public Department getCurrentDepartment();
	
	public Profile getProfile();
	
	public void removeAllListener();
}
