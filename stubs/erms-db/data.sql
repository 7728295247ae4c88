-- Stand-in for the ERMS host's database (H2): a few sample rows for schema.sql.
-- Project 1 "Support" (master 100 learns from its subprojects 11, 12, 13), project 2 "Sales".
-- Times: rows stamped at 1000..5000 were indexed or removed then; geloeschtam > indexed means
-- deleted and still in the index.

INSERT INTO projekt (id, name) VALUES (1, 'Support'), (2, 'Sales');

-- 12 is kept out of PTME (notptme), 13 is the spam subproject
INSERT INTO teilprojekt (id, name, projektid, notptme, spam) VALUES
  (11, 'Billing', 1, 0, 0), (12, 'Hardware/Repair', 1, 1, 0), (13, 'Spam', 1, 0, 1), (21, 'Offers', 2, 0, 0);

INSERT INTO contexteilprojekt (contexmaster, teilprojektid, usageType) VALUES
  (100, 11, 0), (100, 12, 0), (100, 13, 0), (200, 21, 0);

-- 1 and 5 to index, 2 indexed, 3 deleted and still in the index, 4 in the other project
INSERT INTO kunde (id, projektid, anrede, vorname, name, strasse, plz, ort, land, externeid, anmerkung,
                   email, email2, email3, email4, indexed, geloeschtam) VALUES
  (1, 1, 'Frau', 'Anna', 'Becker', 'Hauptstr. 1', '10115', 'Berlin', 'DE', 'K-1001', 'Stammkundin',
   'anna.becker@example.org', 'anna@example.net', NULL, NULL, 0, 0),
  (2, 1, 'Herr', 'Bernd', 'Schulz', 'Ringweg 2', '20095', 'Hamburg', 'DE', 'K-1002', NULL,
   'bernd.schulz@example.org', NULL, NULL, NULL, 1000, 0),
  (3, 1, 'Herr', 'Carl', 'Wagner', 'Am Markt 3', '80331', 'Muenchen', 'DE', 'K-1003', NULL,
   'carl.wagner@example.org', NULL, NULL, NULL, 1000, 2000),
  (4, 2, 'Frau', 'Dora', 'Engel', 'Seestr. 4', '50667', 'Koeln', 'DE', 'K-2001', NULL,
   'dora.engel@example.org', NULL, NULL, NULL, 0, 0),
  (5, 1, 'Herr', 'Emil', 'Fischer', 'Parkallee 5', '04109', 'Leipzig', 'DE', 'K-1005', NULL,
   'emil.fischer@example.org', NULL, NULL, NULL, 0, 0);

-- customer 1 has cases 1, 2, 3 and the deleted, removed 7; 5 is deleted and still in the index
INSERT INTO vorgang (id, kundenid, titel, anmerkung, indexed, geloeschtam) VALUES
  (1, 1, 'Rechnung 4711', 'Betrag zu hoch', 0, 0),
  (2, 1, 'Lieferung', NULL, 0, 0),
  (3, 1, 'Adressaenderung', NULL, 5000, 0),
  (4, 2, 'Rechnungsfragen', NULL, 0, 0),
  (5, 3, 'Altfall', NULL, 1000, 2000),
  (6, 4, 'Angebot', NULL, 0, 0),
  (7, 1, 'Storniert', NULL, 2500, 2000);

INSERT INTO email (id, absender, empfaenger, cc, bcc, header, betreff, body, typ, emaildatum) VALUES
  (1, 'anna.becker@example.org', 'support@example.com', 'buchhaltung@example.com', NULL, 'X-Priority: 3',
   'Rechnung 4711 falsch', 'Die Rechnung 4711 ist um 20 Euro zu hoch.', 0, 1700000000000),
  (2, 'anna.becker@example.org', 'support@example.com', NULL, NULL, NULL,
   'Drucker druckt nicht', 'Seit gestern bleibt das Papier im Drucker stecken.', 0, 1700000100000),
  (3, 'anna.becker@example.org', 'support@example.com', NULL, NULL, NULL,
   'Wo bleibt die Lieferung?', 'Die Bestellung 815 ist noch nicht da.', 0, 1700000200000),
  (4, 'anna.becker@example.org', 'support@example.com', NULL, NULL, NULL,
   'Lieferung erledigt', 'Hat sich erledigt.', 0, 1700000300000),
  (5, 'win@example.biz', 'support@example.com', NULL, NULL, NULL,
   'Sie haben gewonnen', 'Klicken Sie hier.', 0, 1700000400000),
  (6, 'bernd.schulz@example.org', 'support@example.com', NULL, NULL, NULL,
   'Rechnung doppelt', 'Die Rechnung kam zweimal.', 0, 1700000500000),
  (7, 'carl.wagner@example.org', 'support@example.com', NULL, NULL, NULL,
   'Alte Rechnung', 'Bitte Rechnung erneut senden.', 0, 1700000600000),
  (8, 'dora.engel@example.org', 'sales@example.com', NULL, NULL, NULL,
   'Angebot', 'Bitte ein Angebot fuer 10 Drucker.', 0, 1700000700000),
  (21, 'support@example.com', 'anna.becker@example.org', NULL, NULL, NULL,
   'AW: Rechnung 4711 falsch', 'Wir haben Ihnen 20 Euro gutgeschrieben.', 1, 1700000010000),
  (22, 'support@example.com', 'anna.becker@example.org', NULL, NULL, NULL,
   'AW: Rechnung 4711 falsch', 'Entwurf, verworfen.', 1, 1700000020000),
  (23, 'support@example.com', 'bernd.schulz@example.org', NULL, NULL, NULL,
   'AW: Rechnung doppelt', 'Die zweite Rechnung ist storniert.', 1, 1700000510000),
  (24, 'sales@example.com', 'dora.engel@example.org', NULL, NULL, NULL,
   'AW: Angebot', 'Anbei unser Angebot.', 1, 1700000710000);

-- 1 .. 8 as above; status 'erledigt' = finished
INSERT INTO frage (id, vorgangid, teilprojektid, emailid, erledigtvon, status, orgin, indexed, geloeschtam) VALUES
  (1, 1, 11, 1, 7, 'erledigt', 1, 0, 0),
  (2, 1, 12, 2, 7, 'erledigt', 1, 0, 0),
  (3, 2, 11, 3, 0, 'neu', 1, 0, 0),
  (4, 2, 11, 4, 7, 'erledigt', 1, 1000, 3000),
  (5, 3, 13, 5, 0, 'erledigt', 1, 0, 0),
  (6, 4, 11, 6, 7, 'erledigt', 1, 0, 0),
  (7, 5, 11, 7, 7, 'erledigt', 1, 2500, 2000),
  (8, 6, 21, 8, 7, 'erledigt', 1, 0, 2000);

-- twelve more finished billing questions of case 4, so subproject 11 has a learn set of 14
INSERT INTO email (id, absender, empfaenger, betreff, body, typ, emaildatum)
  SELECT X, 'bernd.schulz@example.org', 'support@example.com', 'Rechnung ' || X,
         'Frage zur Rechnung ' || X || ': der Betrag stimmt nicht.', 0, 1700001000000 + X
  FROM SYSTEM_RANGE(101, 112);
INSERT INTO frage (id, vorgangid, teilprojektid, emailid, erledigtvon, status, orgin)
  SELECT X, 4, 11, X, 7, 'erledigt', 1 FROM SYSTEM_RANGE(101, 112);

-- 2 is deleted and still in the index, 3 deleted and removed, 4 in the other project
INSERT INTO antwort (id, frageid, emailid, anmerkung, indexed, geloeschtam) VALUES
  (1, 1, 21, 'Gutschrift erstellt', 0, 0),
  (2, 1, 22, NULL, 1000, 3000),
  (3, 6, 23, NULL, 4000, 3000),
  (4, 8, 24, NULL, 0, 3000);

INSERT INTO attachment (id, emailid, clientfilename, geloeschtam) VALUES
  (1, 1, 'rechnung-4711.pdf', 0), (2, 1, 'alt.pdf', 1500), (3, 21, 'gutschrift.pdf', 0);

INSERT INTO metainformation (id, emailid, typ, binarycontent, geloeschtam) VALUES
  (1, 1, 'note', X'00', 0), (2, 1, 'tagmatch', NULL, 1500);

INSERT INTO txtlink (bausteinid, emailid) VALUES (501, 1), (502, 1), (503, 21);

INSERT INTO textbaustein (id, name, text) VALUES
  (501, 'Gutschrift', 'Wir haben Ihnen den Betrag gutgeschrieben.'),
  (502, 'Rechnungskopie', 'Anbei erhalten Sie eine Kopie der Rechnung.'),
  (503, 'Gruss', 'Mit freundlichen Gruessen, Ihr Support-Team');
