/*
 * Checks that, without a running workbench, the connection provider client reports the Hibernate
 * provider property name and the Provider class as the implementation.
 */
package it.smi.palmax.client.jpa.service.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConnectionProviderInfoClientTest {

	@Test
	public void withoutWorkbenchGivesHibernateNames() {
		ConnectionProviderInfoClient client = ConnectionProviderInfoClient.getInstance();
		assertEquals("hibernate.connection.provider_class", client.getProviderPropertyName());
		assertEquals("it.smi.palmax.client.jpa.service.connection.hibernateimpl.provider.Provider",
				client.getProviderClassCanonicalName());
	}
}
