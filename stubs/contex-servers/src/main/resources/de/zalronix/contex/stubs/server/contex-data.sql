-- Stand-in: sample rows of the Contex database, matching the ERMS host's sample rows
-- (stubs/erms-db/data.sql): master 100 for project "Support", 200 for project "Sales", each with
-- the subcat "MX-ICat" (ids 1 and 2).
INSERT INTO contex_master (id, name) VALUES (100, 'Support'), (200, 'Sales');
INSERT INTO contex_subcat (master, name) VALUES (100, 'MX-ICat'), (200, 'MX-ICat');
