/*
 * Connection kinds that providers declare and ConnectionFactory selects providers by.
 */
package it.smi.palmax.connection.constants;

public enum ConnectionType {
	Operator,
	User,
	ApplicationServer,
	ftp
}
