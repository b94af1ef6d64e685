-- Reference data of the prorate engine, read by ProrateRdb.
-- Dates are yyyyMMdd strings, invoice months yyyyMM.

-- airline ticketing code (first 3 characters of a ticket number) to airline code
CREATE TABLE AIRLINE (
  AIRWAY_NO  VARCHAR(3) NOT NULL,
  AIRWAY_ID  VARCHAR(3) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL
);

-- airport or city code to city code (a city maps to itself)
CREATE TABLE AIRPORT_CITY (
  CODE      VARCHAR(5) NOT NULL PRIMARY KEY,
  CITY_CODE VARCHAR(5) NOT NULL
);

CREATE TABLE CITY (
  CITY_CODE    VARCHAR(5) NOT NULL,
  COUNTRY_CODE VARCHAR(3) NOT NULL,
  VALID_FROM   VARCHAR(8) NOT NULL,
  VALID_TO     VARCHAR(8) NOT NULL
);

-- IATA area(s) of a country, comma-separated when more than one
CREATE TABLE COUNTRY (
  COUNTRY_CODE VARCHAR(3) NOT NULL PRIMARY KEY,
  AREA         VARCHAR(20) NOT NULL
);

CREATE TABLE AGENT (
  AGENT_CODE   VARCHAR(10) NOT NULL,
  COUNTRY_CODE VARCHAR(3) NOT NULL,
  VALID_FROM   VARCHAR(8) NOT NULL,
  VALID_TO     VARCHAR(8) NOT NULL
);

-- IATA rate of exchange: currency units per NUC
CREATE TABLE ROE (
  CURRENCY   VARCHAR(3) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL,
  RATE       DOUBLE NOT NULL
);

-- monthly mean rate: local units per settlement unit (USD)
CREATE TABLE MEAN_RATE (
  CURRENCY      VARCHAR(3) NOT NULL,
  INVOICE_MONTH VARCHAR(6) NOT NULL,
  RATE          DOUBLE NOT NULL
);

-- IATA five-day rate of the month, used when there is no mean rate
CREATE TABLE FIVE_DAY_RATE (
  CURRENCY      VARCHAR(3) NOT NULL,
  INVOICE_MONTH VARCHAR(6) NOT NULL,
  RATE          DOUBLE NOT NULL
);

CREATE TABLE FIXED_FARE (
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL,
  FIXED_FARE DOUBLE NOT NULL
);

-- one row per city pair, read in both directions
CREATE TABLE PRORATE_FACTOR (
  CITY1      VARCHAR(5) NOT NULL,
  CITY2      VARCHAR(5) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL,
  FACTOR     DOUBLE NOT NULL
);

-- operating carrier of a code-share flight
CREATE TABLE CODESHARE_FLIGHT (
  CARRIER    VARCHAR(3) NOT NULL,
  FLIGHT_NO  VARCHAR(5) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL,
  OP_CARRIER VARCHAR(3) NOT NULL
);

-- flights prorated under a code-share SPA
CREATE TABLE CODESHARE_SPA (
  CARRIER    VARCHAR(3) NOT NULL,
  FLIGHT_NO  VARCHAR(5) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL,
  SPA_ID     VARCHAR(20) NOT NULL
);

-- flights under the domestic special rule (SIA)
CREATE TABLE SIA_FLIGHT (
  CARRIER    VARCHAR(3) NOT NULL,
  FLIGHT_NO  VARCHAR(5) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL
);

-- published base fare of a class group (F, C or Y) from one city to another
CREATE TABLE BASE_FARE (
  FROM_CITY  VARCHAR(5) NOT NULL,
  TO_CITY    VARCHAR(5) NOT NULL,
  CARRIER    VARCHAR(3) NOT NULL,
  CLS        VARCHAR(1) NOT NULL,
  VALID_FROM VARCHAR(8) NOT NULL,
  VALID_TO   VARCHAR(8) NOT NULL,
  CURRENCY   VARCHAR(3) NOT NULL,
  AMOUNT     DOUBLE NOT NULL
);

-- how a tax code is identified: levying country and up to three identification kinds
-- (ProrateTaxImpl: 1-16, 98 XY, 99 XF; 0 for none)
CREATE TABLE TAX_TABLE (
  TAX_CODE     VARCHAR(2) NOT NULL,
  VALID_FROM   VARCHAR(8) NOT NULL,
  VALID_TO     VARCHAR(8) NOT NULL,
  COUNTRY_CODE VARCHAR(3) NOT NULL,
  ID1          INT DEFAULT 0 NOT NULL,
  ID2          INT DEFAULT 0 NOT NULL,
  ID3          INT DEFAULT 0 NOT NULL
);

-- cities a tax code is limited to (none: every city)
CREATE TABLE TAX_TABLE_CITY (
  TAX_CODE VARCHAR(2) NOT NULL,
  CITY     VARCHAR(5) NOT NULL
);

-- fare-basis codes by kind: normal, special, discount, idchin; tried in SEQ order
CREATE TABLE FARE_CODE (
  KIND VARCHAR(8) NOT NULL,
  SEQ  INT NOT NULL,
  CODE VARCHAR(8) NOT NULL
);

-- booking-class letters of the F, C and Y groups
CREATE TABLE CLASS_GROUP (
  GRP     VARCHAR(1) NOT NULL PRIMARY KEY,
  CLASSES VARCHAR(26) NOT NULL
);
