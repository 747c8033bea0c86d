package it.smi.authentication.entity;

/**
 * Ruolo di un reparto: chiave della mappa dei ruoli di Department.
 */
public class Role {

}
