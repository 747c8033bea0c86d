/*
 * Record with final fields describing a department: physical and logical ids, user, description,
 * optional RGB color, specialization and roles; toString and getID both return the logical id.
 */
package it.smi.palmax.connection.profile;

import it.smi.authentication.entity.Role;

import java.util.HashMap;

public class Department {

	private final long physId;	
	private final long roleId;	
	private final String logicId;
	private final String user;
	private final String description;
	private final Integer colorRedValue;
	private final Integer colorGreenValue;
	private final Integer colorBlueValue;
	private final String specialization;
	/**
	 * The map is stored and returned exactly as it was given, not copied.
	 */
	private final HashMap<Role,String> role; 
	
	public Department(long physId, String logicId, String user, String description, int[] colors, String specialization, long roleId, HashMap<Role,String> role) {
		this.logicId = logicId;
		this.physId = physId;
		this.user = user;
		this.description = description;
		this.specialization = specialization;
		this.role = role;
		this.roleId = roleId;
		
		// The color is all or nothing: a null array or any negative component leaves all three
		// components null, so {255, -1, 0} gives no color. A non-null array needs at least three
		// entries.
		if (colors == null || colors[0] < 0 || colors[1] < 0 || colors[2] < 0) {
			colorRedValue = colorGreenValue = colorBlueValue = null;
		} else {
			colorRedValue = colors[0];
			colorGreenValue = colors[1];
			colorBlueValue = colors[2];
		}
	}
	
	public String getID() {
		return logicId;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String toString() {
		return logicId;
	}

	public long getPhysicalId() {
		return physId;
	}

	public Integer getColorRedValue() {
		return colorRedValue;
	}

	public Integer getColorGreenValue() {
		return colorGreenValue;
	}

	public Integer getColorBlueValue() {
		return colorBlueValue;
	}

	public String getSpecialization() {
		return specialization;
	}

	public HashMap<Role, String> getRole() {
		return role;
	}

	public long getRoleId() {
		return roleId;
	}

}
