/*
 * Checks the values PalmaxPlatform reads from its configuration, the one-time setting of the
 * temporary file schema, the Hibernate properties built from the schema, and the case-insensitive
 * lookup of environment codes.
 */
package it.smi.palmax.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

public class PalmaxPlatformTest {

	@Test
	public void readsBundledConfiguration() {
		PalmaxPlatform platform = PalmaxPlatform.getInstance();
		assertEquals("PALMAXDAT", platform.getPalmaxSchema());
		assertEquals("PALMAXRCP", platform.getRcpLibrary());
		assertEquals(PalmaxPlatform.Environment.WORK, platform.getCurrentRuntimeEnvironment());
		assertNull(platform.getUserLibrary());
		assertEquals("S801136RAN", platform.getAdvanceLibrary());
	}

	@Test
	public void temporaryFileSchemaIsSetOnce() throws Exception {
		PalmaxPlatform platform = PalmaxPlatform.getInstance();
		// Setting null leaves the schema unset and does not use up the single allowed assignment,
		// since the following non-null set succeeds.
		platform.setTemporaryFileSchema(null);
		assertNull(platform.getTemporaryFileSchema());
		platform.setTemporaryFileSchema("QTEMP");
		try {
			// A second non-null value is rejected even when it equals the current one, and the
			// stored value stays unchanged.
			platform.setTemporaryFileSchema("QTEMP");
			fail();
		} catch (Exception e) {
			assertEquals("QTEMP", platform.getTemporaryFileSchema());
		}
	}

	@Test
	public void hibernatePropertiesCarrySchemaAndProvider() {
		Map<String, String> props = PalmaxPlatform.getHibernateAS400Properties();
		assertEquals("PALMAXDAT", props.get(PalmaxPlatform.JPA_SCHEMA_PROPERTY));
		assertEquals("com.ibm.as400.access.AS400JDBCDriver", props.get("hibernate.connection.driver_class"));
		assertEquals("it.smi.palmax.client.jpa.service.connection.hibernateimpl.provider.Provider",
				props.get("hibernate.connection.provider_class"));
	}

	@Test
	public void environmentCodesIgnoreCase() {
		assertEquals(PalmaxPlatform.Environment.NSRPTF, PalmaxPlatform.Environment.fromString("nsrptf"));
		// An unknown code gives null rather than an exception.
		assertNull(PalmaxPlatform.Environment.fromString("PROD"));
	}
}
