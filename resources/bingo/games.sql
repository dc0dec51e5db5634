-- Games rows of the sample math models (resources/bingo/mathModelDefinitions.json), for the bingo play
-- command on the SQL Server stand-in: -Dstubs.sqlserver.data=resources/bingo/games.sql
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample SEAGL3', 'SEAGL3', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample DEVCHO', 'DEVCHO', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample DEVCHOP', 'DEVCHOP', '94', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample SHW', 'SHW', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample WWHIRL', 'WWHIRL', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample DDW', 'DDW', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample SEVHEV', 'SEVHEV', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample WILDS', 'WILDS', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample LUX', 'LUX', '92', 4);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample mapped SEAGL3', 'SEAGL3B', '92', 1);
INSERT INTO Games (GameName, Abbreviation, PayoutPercentage, DeterminantFormValue) VALUES ('Sample without definition', 'NONE', '92', 1);
