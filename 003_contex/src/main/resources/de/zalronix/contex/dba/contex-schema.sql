-- The Contex database: masters and their category sets (subcats).
CREATE TABLE IF NOT EXISTS contex_master (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS contex_subcat (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  master BIGINT NOT NULL REFERENCES contex_master(id),
  name VARCHAR(255) NOT NULL
);
