/*
 * Login request payload whose result stays null until a handler calls setLoginDone.
 */
package it.smi.palmax.connection.events;

public class LoginRequestEvent {

	private Boolean login = null;

	public LoginRequestEvent() {}
	
	public void setLoginDone(boolean login) {
		this.login = login;
	}
	
	public Boolean isLoginDone() {
		return login;
	}
}
