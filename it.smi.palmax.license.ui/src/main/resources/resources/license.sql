-- Dati di licenza, nella libreria di configurazione (vedi ConfigurationFilesLibrary.properties).
-- Moduli installati: seriale del sistema, versione di licenza, ambiente (libreria dati), modulo, scadenza.
create table LICMOD (
  SERIAL varchar(10) not null,
  LICENSE_VERSION varchar(10) not null,
  ENVIRONMENT varchar(10) not null,
  MODULE varchar(10) not null,
  EXPIRY_DATE date,
  primary key (SERIAL, LICENSE_VERSION, ENVIRONMENT, MODULE)
);
-- Testata: seriale del sistema, versione di licenza, libreria dati e partita IVA.
create table LICHDR (
  SERIAL varchar(10) not null,
  LICENSE_VERSION varchar(10) not null,
  DATA_LIBRARY varchar(10) not null,
  VAT_NUMBER varchar(16) not null,
  primary key (SERIAL, LICENSE_VERSION, DATA_LIBRARY)
);
