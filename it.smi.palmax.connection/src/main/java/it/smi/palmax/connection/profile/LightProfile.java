/*
 * Serializable user profile kept as a string-keyed map of arbitrary values, with typed getters and
 * setters for user, password, language, number and date formatting, locale, nation and company
 * specialization. Generic get and put reach any other key. The constructor fills in formatting
 * defaults and the NONE specialization, so getCompanySpecialization has a value on a fresh
 * instance.
 */
package it.smi.palmax.connection.profile;

import it.smi.palmax.connection.CompanySpecialization;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class LightProfile implements Serializable {

	private static final long serialVersionUID = -239946101115228313L;
	public static Logger log = Logger.getLogger(LightProfile.class);
	
	private static final String USER_NAME = "USER_NAME";
	private static final String PASSWORD = "PASSWORD";
	private static final String LANGUAGE = "LANGUAGE";

	private static final String DECIMAL_SEPARATOR = "DECIMAL_SEPARATOR";
	private static final String DATE_SEPARATOR = "DATE_SEPARATOR";
	private static final String DATE_FORMAT = "DATE_FORMAT";
	private static final String DATE_FORMATTER = "DATE_FORMATTER";
	private static final String THOUSAND_SEPARATOR = "THOUSAND_SEPARATOR";
	private static final String USER_LOCALE = "USER_LOCALE";
	private static final String COMPANY_SPECIALIZATION = "CURRENT_VERTICALIZATION";

	private static final String NATION = "NATION";
	
	/**
	 * Holds every value; serializing the profile needs each stored value to be Serializable.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public LightProfile () {
		setDateFormat("dd/MM/yyyy");
		// The formatter is built from the pattern only once; a later setDateFormat stores the
		// pattern but does not rebuild the formatter.
		setDateFormatter(new SimpleDateFormat(getDateFormat()));
		// The locale defaults to the JVM default at construction time.
		setLocale(Locale.getDefault());
		setThousandSeparator(".");
		setDecimalSeparator(",");
		setCompanySpecialization(CompanySpecialization.NONE);
	}

	public Object get(String key) {
		return map.get(key);
	}

	/**
	 * Returns the value only if it is an instance of type, subclasses included. A missing key
	 * gives an empty string for String and null for other types, and a value of another type gives
	 * null, so an Integer read as String gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type) {

		Object value = null;
		value = map.get(key);		
		if (value == null) {
			if(type.equals(String.class)) value="";
		}
		if (value != null && type.isAssignableFrom(value.getClass())) {
			return (T) value;
		}

		return null;
	}

	public boolean contains(String key) {
		return map.containsKey(key);
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public void remove(String key) {
		map.remove(key);
	}

	public void clear() {
		map.clear();
	}

	public String getUserName() {
		// A missing user name reads as an empty string; use isSetUserName to tell an unset name
		// apart.
		return get(USER_NAME, String.class);
	}

	public boolean isSetUserName() {
		return contains(USER_NAME);
	}

	public String getPassword() {
		return get(PASSWORD, String.class);
	}

	public String getLanguage() {
		return get(LANGUAGE, String.class);
	}

	public String getDecimalSeparator() {
		return get(DECIMAL_SEPARATOR, String.class);
	}

	public String getDateSeparator() {
		return get(DATE_SEPARATOR, String.class);
	}

	public String getDateFormat() {
		return get(DATE_FORMAT, String.class);
	}

	public SimpleDateFormat getDateFormatter() {
		return get(DATE_FORMATTER, SimpleDateFormat.class);
	}

	public String getThousandSeparator() {
		return get(THOUSAND_SEPARATOR, String.class);
	}

	public Locale getLocale() {
		// Returns null if something other than a Locale was put under this key.
		return get(USER_LOCALE, Locale.class);
	}
	
	public void setNation(String nation) {
		put(NATION, nation);
	}

	public void setUserName(String userName) {
		put(USER_NAME, userName);
	}

	public void setPassword(String password) {
		put(PASSWORD, password);
	}

	public void setLanguage(String language) {
		put(LANGUAGE, language);
	}

	public void setDecimalSeparator(String decimalSeparator) {
		put(DECIMAL_SEPARATOR, decimalSeparator);
	}

	public void setDateSeparator(String dateSeparator) {
		put(DATE_SEPARATOR, dateSeparator);
	}

	public void setDateFormat(String dateFormat) {
		put(DATE_FORMAT, dateFormat);
	}

	public void setDateFormatter(SimpleDateFormat dateFormatter) {
		put(DATE_FORMATTER, dateFormatter);
	}

	public void setThousandSeparator(String thousandSeparator) {
		put(THOUSAND_SEPARATOR, thousandSeparator);
	}

	public void setLocale(Locale locale) {
		put(USER_LOCALE, locale);
	}
	
	public String getCompanySpecialization() {
		// Expects a CompanySpecialization under this key, as the constructor puts there, and
		// returns its code.
		return get(COMPANY_SPECIALIZATION, CompanySpecialization.class).toString();
	}
	
	public void setCompanySpecialization(CompanySpecialization verticalizationCode) {
		put(COMPANY_SPECIALIZATION, verticalizationCode);
	}

	public String getNation() {
		return get(NATION, String.class);
	}

}
