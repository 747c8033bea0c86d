/*
 * Holds a user's session profile as named entries in the inherited key-value store, with typed
 * getters and setters for operator, company, system, library and contact data. The constructor and
 * clear both seed empty user-library and department lists, which the library-name setters and the
 * department methods read and change in place. Personalization and common library names are kept
 * only if they appear in the user library list, so that list should be set first. Active modules
 * pass between threads through a lock: getActiveModules and isModuleActive wait until
 * setActiveModules has run, while expired modules are a plain field with no waiting.
 */
package it.smi.palmax.connection.profile;

import it.smi.palmax.connection.CompanySpecialization;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Profile extends LightProfile {

    private static final long serialVersionUID = -4853263086208015253L;
    /**
     * Used by the two library-name setters for their warnings and by getActiveModules to log an
     * interrupted wait.
     */
    public static Logger log = Logger.getLogger(Profile.class);
    /**
     * Each key below is shared by one getter and its setter; if the pair ever used different
     * constants, the getter would no longer find what the setter stored.
     */
    private static final String CURRENT_COMPANY = "CURRENT_COMPANY";
    public static final int MAX_DECIMAL_CONFIGURABLE_WITH_ABP = 6;
    private static final String OPERATOR_ID = "OPERATOR_ID";
    private static final String GROUP_NAME = "GROUP_NAME";
    private static final String CORPORATE_LANGUAGE = "CORPORATE_LANGUAGE";
    private static final String ISO = "ISO";
    private static final String SIGN_STYLE = "SIGN_STYLE";
    private static final String ROUNDING_STYLE = "ROUNDING_STYLE";
    private static final String SYSTEM_NAME = "SYSTEM_NAME";
    private static final String GALILEO_VERSION = "GALILEO_VERSION";
    private static final String GALILEO_PATCH = "GALILEO_PATCH";
    private static final String J_PATCH = "J_PATCH";
    private static final String NSR = "NSR";
    private static final String DATA_LIBRARY_NAME = "DATA_LIBRARY_NAME";
    private static final String PERS_LIBRARY_NAME = "PERS_LIBRARY_NAME";
    private static final String COM_LIBRARY_NAME = "COM_LIBRARY_NAME";
    private static final String OPERATOR_DESCRIPTION = "OPERATOR_DESCRIPTION";
    private static final String OPERATOR_NAME = "OPERATOR_NAME";
    private static final String OPERATOR_LASTNAME = "OPERATOR_LASTNAME";
    private static final String ADDRESS = "ADDRESS";
    private static final String CITY = "CITY";
    private static final String POSTAL_CODE = "POSTAL_CODE";
    private static final String ADMINISTRATIVE_AREA = "ADMINISTRATIVE_AREA";
    private static final String PHONE = "PHONE";
    private static final String MOBILE = "MOBILE";
    private static final String EMAIL = "EMAIL";
    private static final String DEPARTMENTS = "DEPARTMENTS";
    private static final String USER_LIBRARY_LIST = "USER_LIBRARY_LIST";
    private static final String IP_WORKSTATION = "IP_WORKSTATION";
    private final static String AS_SERIAL = "AS_SERIAL";
    private final static String LICENSE_VERSION = "LICENSE_VERSION";

    private final static String DATA_LIBRARIES_VAT_NUMBERS = "DATA_LIBRARIES_VAT_NUMBERS";
    /**
     * Stays null until setActiveModules runs; readers wait on modulesLock while it is null, and it
     * is only read or written while holding that lock.
     */
    private Set<String> activeModules;
    // An empty array rather than a plain Object, so the lock serializes with the profile
    private final Object modulesLock = new Object[0];
    /**
     * Not guarded by modulesLock and not waited on; it is null until setExpiredModules is called.
     */
    private Set<String> expiredModules;

    /**
     * Seeding both lists here means getUserLibraryList and getDepartments return an empty list
     * from the start, so the library-name setters and addDepartment work on a new profile.
     */
    public Profile() {
        put(USER_LIBRARY_LIST, new ArrayList<String>());
        put(DEPARTMENTS, new ArrayList<Department>());
    }

    @Override
    public void clear() {
        super.clear();
        // Both lists are put back after clearing so addDepartment and the library-name setters keep
        // working.
        put(USER_LIBRARY_LIST, new ArrayList<String>());
        put(DEPARTMENTS, new ArrayList<Department>());
        setCompanySpecialization(CompanySpecialization.NONE);
    }

    public String getGroupName() {
        return get(GROUP_NAME, String.class);
    }

    public String getCorporateLanguage() {
        return get(CORPORATE_LANGUAGE, String.class);
    }

    public String getISO() {
        return get(ISO, String.class);
    }

    public String getSignStyle() {
        return get(SIGN_STYLE, String.class);
    }

    public String getRoundingStyle() {
        return get(ROUNDING_STYLE, String.class);
    }

    public String getSystemName() {
        return get(SYSTEM_NAME, String.class);
    }

    public String getCurrentCompany() {
        return get(CURRENT_COMPANY, String.class);
    }

    public Integer getGalileoVersion() {
        return get(GALILEO_VERSION, Integer.class);
    }

    public Integer getGalileoPatch() {
        return get(GALILEO_PATCH, Integer.class);
    }

    public Integer getJPatch() {
        return get(J_PATCH, Integer.class);
    }

    public Integer getNsr() {
        return get(NSR, Integer.class);
    }

    public String getDataLibraryName() {
        return get(DATA_LIBRARY_NAME, String.class);
    }

    public String getPersonalizationsLibraryName() {
        return get(PERS_LIBRARY_NAME, String.class);
    }

    public String getCommonLibraryName() {
        return get(COM_LIBRARY_NAME, String.class);
    }

    /**
     * Not stored in the profile: each call reads the default Calendar of the JVM's default locale
     * and time zone, so it ignores the ISO and corporate language entries. For example, it gives
     * Calendar.MONDAY (2) under a locale whose week starts on Monday.
     */
    public int getFirstDayOfWeek() {
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    public void setGroupName(String groupName) {
        this.put(GROUP_NAME, groupName);
    }

    public void setCorporateLanguage(String corp_lang) {
        this.put(CORPORATE_LANGUAGE, corp_lang);
    }

    public void setISO(String iso) {
        this.put(ISO, iso);
    }

    public void setSignStyle(String signStyle) {
        this.put(SIGN_STYLE, signStyle);
    }

    public void setRoundingStyle(String roundingStyle) {
        this.put(ROUNDING_STYLE, roundingStyle);
    }

    public void setSystemName(String systemName) {
        this.put(SYSTEM_NAME, systemName);
    }

    public void setGalileoVersion(Integer version) {
        this.put(GALILEO_VERSION, version);
    }

    public void setGalileoPatch(Integer patch) {
        this.put(GALILEO_PATCH, patch);
    }

    public void setJPatch(Integer patch) {
        this.put(J_PATCH, patch);
    }

    public void setNsr(Integer nsr) {
        this.put(NSR, nsr);
    }

    public void setCurrentCompany(String company) {
        this.put(CURRENT_COMPANY, company);
    }

    /**
     * Unlike the personalization and common library setters, this value is stored without checking
     * it against the user library list.
     */
    public void setDataLibraryName(String lib) {
        this.put(DATA_LIBRARY_NAME, lib);
    }

    /**
     * The name is trimmed, then checked with String equality against the user library list, so the
     * match is case-sensitive. For example, with the list ["A", "B"], " B " stores "B", while "C"
     * logs a warning and stores an empty string. A null name throws on trim.
     */
    public void setPersonalizationsLibraryName(String lib) {
        lib = lib.trim();
        if (!getUserLibraryList().contains(lib)) {
            log.warn("La libreria " + lib + " non è presente nella lista librerie dell'utente");
            lib = "";
        }
        this.put(PERS_LIBRARY_NAME, lib);
    }

    /**
     * Follows the same rule as the personalization setter: the name is trimmed, kept only if it is
     * in the user library list, and otherwise replaced by an empty string after a warning.
     */
    public void setCommonLibraryName(String lib) {
        lib = lib.trim();
        if (!getUserLibraryList().contains(lib)) {
            log.warn("La libreria " + lib + " non è presente nella lista librerie dell'utente");
            lib = "";
        }
        this.put(COM_LIBRARY_NAME, lib);
    }

    public void setOperatorID(String ID) {
        this.put(OPERATOR_ID, ID);
    }

    public String getOperatorID() {
        return get(OPERATOR_ID, String.class);
    }

    public void setOperatorDescription(String description) {
        this.put(OPERATOR_DESCRIPTION, description);
    }

    public String getOperatorDescription() {
        return get(OPERATOR_DESCRIPTION, String.class);
    }

    public void setOperatorName(String name) {
        this.put(OPERATOR_NAME, name);
    }

    public String getOperatorName() {
        return get(OPERATOR_NAME, String.class);
    }

    public void setOperatorLastName(String name) {
        this.put(OPERATOR_LASTNAME, name);
    }

    public String getOperatorLastName() {
        return get(OPERATOR_LASTNAME, String.class);
    }

    public void setAddress(String address) {
        this.put(ADDRESS, address);
    }

    public String getAddress() {
        return get(ADDRESS, String.class);
    }

    public void setCity(String city) {
        this.put(CITY, city);
    }

    public String getCity() {
        return get(CITY, String.class);
    }

    public void setPostalCode(String postalCode) {
        this.put(POSTAL_CODE, postalCode);
    }

    public String getPostalCode() {
        return get(POSTAL_CODE, String.class);
    }

    public void setAdministrativeArea(String area) {
        this.put(ADMINISTRATIVE_AREA, area);
    }

    public String getAdministrativeArea() {
        return get(ADMINISTRATIVE_AREA, String.class);
    }

    public void setPhone(String phone) {
        this.put(PHONE, phone);
    }

    public String getPhone() {
        return get(PHONE, String.class);
    }

    public void setMobile(String mobile) {
        this.put(MOBILE, mobile);
    }

    public String getMobile() {
        return get(MOBILE, String.class);
    }

    public void setEmail(String email) {
        this.put(EMAIL, email);
    }

    public String getEmail() {
        return get(EMAIL, String.class);
    }

    /**
     * Appends to the stored list itself rather than a copy, so the department is seen by later
     * lookups. Duplicates are not checked.
     */
    public void addDepartment(Department dep) {
        List<Department> departments = getDepartments();
        departments.add(dep);
    }

    @SuppressWarnings({"unchecked"})
    public List<Department> getDepartments() {
        // Returns the stored list itself, so changes made by callers change the profile.
        return get(DEPARTMENTS, List.class);
    }

    /**
     * A linear scan: when two departments share an ID, the first one added wins, and null means no
     * match. A department whose ID is null would throw here, while a null argument simply matches
     * nothing.
     */
    public Department getDepartmentFromID(String ID) {
        List<Department> departments = getDepartments();
        for (Department dep : departments) {
            if (dep.getID().equals(ID))
                return dep;
        }
        return null;
    }

    /**
     * The list is stored as it is given. Later changes to it affect the membership checks in the
     * library-name setters, but names already stored are not checked again. A null list would make
     * those setters throw.
     */
    public void setUserLibraryList(List<String> libraries) {
        this.put(USER_LIBRARY_LIST, libraries);
    }

    @SuppressWarnings({"unchecked"})
    public List<String> getUserLibraryList() {
        // Callers get the live list, so adding to it changes which library names the setters
        // accept.
        return get(USER_LIBRARY_LIST, List.class);
    }

    public void setIp(String ip) {
        this.put(IP_WORKSTATION, ip);
    }

    public String getIp() {
        return get(IP_WORKSTATION, String.class);
    }

    public void setDataLibrariesVatNumbers(Map<String, String> dataLibrariesVatNumbers) {
        this.put(DATA_LIBRARIES_VAT_NUMBERS, dataLibrariesVatNumbers);
    }

    @SuppressWarnings({"unchecked"})
    public Map<String, String> getDataLibrariesVatNumbers() {
        // Callers get a read-only view. The map passed to the setter is stored as it is, so
        // changes made through that reference still show up here. Before the setter, it is empty.
        Map<String, String> vatNumbers = get(DATA_LIBRARIES_VAT_NUMBERS, Map.class);
        return vatNumbers == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(vatNumbers);
    }

    public void setAsSerial(String asSerial) {
        this.put(AS_SERIAL, asSerial);
    }

    public String getAsSerial() {
        return get(AS_SERIAL, String.class);
    }

    public void setLicenseVersion(String licenseVersion) {
        this.put(LICENSE_VERSION, licenseVersion);
    }

    public String getLicenseVersion() {
        return get(LICENSE_VERSION, String.class);
    }

    // Blocks until the active modules have been set
    public Collection<String> getActiveModules() {
        System.out.println("... reperisco moduli attivi");
        Collection<String> mods = null;
        synchronized (modulesLock) {
            try {
                // A loop instead of a single wait, so the condition is checked again after every
                // wakeup, spurious ones included, and the method returns only once a value is
                // present.
                while (activeModules == null) {
                    modulesLock.wait();
                }
                mods = activeModules;
            } catch (InterruptedException e) {
                log.error(e);
                // If the wait is interrupted, an empty list is returned, so isModuleActive answers
                // false for every module; the interrupt flag is set again for the caller.
                Thread.currentThread().interrupt();
                mods = new ArrayList<String>();
            }
        }
        return mods;
    }

    public void setActiveModules(Collection<String> activeModules) {
        synchronized (modulesLock) {
            // Copying into a new set merges duplicates and cuts the link to the caller's
            // collection; the read-only wrapper stops callers of getActiveModules from changing
            // it. A null argument throws before any waiter is released. Writing inside the lock
            // makes the new set visible to threads that then wake.
            this.activeModules = Collections.unmodifiableSet(new HashSet<String>(activeModules));
            // notifyAll rather than notify, so that every thread blocked in getActiveModules or
            // isModuleActive wakes, not just one.
            modulesLock.notifyAll();
        }
    }

    /**
     * Inherits the blocking of getActiveModules, so it does not return before setActiveModules has
     * run, unless the waiting thread is interrupted, in which case it answers false.
     */
    public boolean isModuleActive(String module) {
        return getActiveModules().contains(module);
    }

    /**
     * Same copy and read-only wrapping as for active modules, but without the lock or a
     * notification, so nothing waits for this value.
     */
    public void setExpiredModules(Collection<String> expiredModules) {
        this.expiredModules = Collections.unmodifiableSet(new HashSet<String>(expiredModules));
    }

    /**
     * setExpiredModules must be called first; before that the field is null and contains throws a
     * NullPointerException.
     */
    public boolean isExpired(String module) {
        return getExpiredModules().contains(module);
    }

    /**
     * Returns the field as it stands, with no waiting, so it may be null.
     */
    private Collection<String> getExpiredModules() {
        Collection<String> mods = null;
        mods = expiredModules;
        return mods;
    }

}
