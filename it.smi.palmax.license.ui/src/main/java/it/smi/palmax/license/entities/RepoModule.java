/*
 * Immutable code and description of a module offered by the repository, as parsed from its JSON by
 * LicenseManager.getAvailableModules.
 */
package it.smi.palmax.license.entities;

/**
 * Modulo offerto dal repository delle licenze.
 */
public class RepoModule {

	private final String code;
	private final String description;

	public RepoModule(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
