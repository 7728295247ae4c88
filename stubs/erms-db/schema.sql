-- Stand-in for the ERMS host's database (H2): the tables and columns the Contex plug-in
-- (001_zalronix) reads and stamps. Times (indexed, geloeschtam, emaildatum) are milliseconds;
-- indexed = 0 marks a customer or case for indexing, geloeschtam = 0 means not deleted.

CREATE TABLE projekt (
  id INT PRIMARY KEY,
  name VARCHAR(255) NOT NULL
);

CREATE TABLE teilprojekt (
  id INT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  projektid INT NOT NULL,
  notptme INT DEFAULT 0 NOT NULL,
  geloeschtam BIGINT DEFAULT 0 NOT NULL,
  spam INT DEFAULT 0 NOT NULL
);

-- the subprojects a Contex master learns from
CREATE TABLE contexteilprojekt (
  contexmaster BIGINT NOT NULL,
  teilprojektid INT NOT NULL,
  usageType INT DEFAULT 0 NOT NULL,
  PRIMARY KEY (contexmaster, teilprojektid, usageType)
);

CREATE TABLE kunde (
  id INT PRIMARY KEY,
  projektid INT NOT NULL,
  anrede VARCHAR(50),
  vorname VARCHAR(255),
  name VARCHAR(255),
  strasse VARCHAR(255),
  plz VARCHAR(20),
  ort VARCHAR(255),
  land VARCHAR(100),
  externeid VARCHAR(100),
  anmerkung VARCHAR(65500),
  email VARCHAR(255),
  email2 VARCHAR(255),
  email3 VARCHAR(255),
  email4 VARCHAR(255),
  indexed BIGINT DEFAULT 0 NOT NULL,
  geloeschtam BIGINT DEFAULT 0 NOT NULL
);

CREATE TABLE vorgang (
  id INT PRIMARY KEY,
  kundenid INT NOT NULL,
  titel VARCHAR(255),
  anmerkung VARCHAR(65500),
  indexed BIGINT DEFAULT 0 NOT NULL,
  geloeschtam BIGINT DEFAULT 0 NOT NULL
);

CREATE TABLE email (
  id INT PRIMARY KEY,
  absender VARCHAR(255),
  empfaenger VARCHAR(1000),
  cc VARCHAR(1000),
  bcc VARCHAR(1000),
  header VARCHAR(65500),
  betreff VARCHAR(1000),
  body VARCHAR(1000000),
  typ INT DEFAULT 0 NOT NULL,
  emaildatum BIGINT DEFAULT 0 NOT NULL
);

-- status: neu, wiedervorlage, weitergeleitet, extern-beantwortet, teilbeantwortet, erledigt
CREATE TABLE frage (
  id INT PRIMARY KEY,
  vorgangid INT,
  teilprojektid INT,
  emailid INT NOT NULL,
  erledigtvon INT DEFAULT 0 NOT NULL,
  status VARCHAR(50),
  orgin INT DEFAULT 0 NOT NULL,
  servicecenter BOOLEAN DEFAULT FALSE NOT NULL,
  indexed BIGINT DEFAULT 0 NOT NULL,
  geloeschtam BIGINT DEFAULT 0 NOT NULL
);

CREATE TABLE antwort (
  id INT PRIMARY KEY,
  frageid INT NOT NULL,
  emailid INT NOT NULL,
  anmerkung VARCHAR(65500),
  indexed BIGINT DEFAULT 0 NOT NULL,
  geloeschtam BIGINT DEFAULT 0 NOT NULL
);

CREATE TABLE attachment (
  id INT PRIMARY KEY,
  emailid INT NOT NULL,
  clientfilename VARCHAR(255),
  geloeschtam BIGINT DEFAULT 0 NOT NULL
);

CREATE TABLE metainformation (
  id INT PRIMARY KEY,
  emailid INT NOT NULL,
  typ VARCHAR(100),
  binarycontent VARBINARY(1000000),
  geloeschtam BIGINT DEFAULT 0 NOT NULL
);

-- text objects (bausteinid) used in an email
CREATE TABLE txtlink (
  bausteinid INT NOT NULL,
  emailid INT NOT NULL,
  PRIMARY KEY (bausteinid, emailid)
);

-- text objects (reusable answer texts) the host suggests for an e-mail
CREATE TABLE textbaustein (
  id INT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  text VARCHAR(65500)
);

-- the Contex subcats the host keeps for a project
CREATE TABLE contexsubcat (
  projektid INT NOT NULL,
  subcatid BIGINT NOT NULL,
  name VARCHAR(255),
  PRIMARY KEY (projektid, subcatid)
);
