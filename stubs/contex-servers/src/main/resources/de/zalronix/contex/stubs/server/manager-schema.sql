-- Stand-in: the Contex manager server's own tables beside contex_master/contex_subcat.
CREATE TABLE IF NOT EXISTS idig_namespace (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  master BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  document_modifier VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS idig_beancrawl (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  master BIGINT NOT NULL,
  namespace BIGINT NOT NULL,
  classname VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS icat_preparation (
  master BIGINT NOT NULL,
  subcat BIGINT NOT NULL,
  classname VARCHAR(255) NOT NULL,
  PRIMARY KEY (master, subcat)
);
CREATE TABLE IF NOT EXISTS idig_crawlstart (
  master BIGINT NOT NULL,
  namespace BIGINT NOT NULL,
  start_at BIGINT NOT NULL,
  PRIMARY KEY (master, namespace)
);
