/*
Schema of the aggregates database: the tables the code reads and writes as aggregates.dbo.X
(written playerActivities and PlayerActivities; SQL Server compares names without regard to case).

Format: batches separated by lines holding only GO (SqlServerUtils.migrate). Each batch starts
with CREATE; this block comment is the only comment in the file.

T-SQL constructs used in this file (and nothing else):
- CREATE TABLE name (column definitions)
- types: BIGINT, DATETIME2
- column NOT NULL, DEFAULT 0 (always written "DEFAULT 0 NOT NULL")
*/
CREATE TABLE PlayerActivities (
	GamingDay DATETIME2 NOT NULL,
	PlayerAccountNumber BIGINT NOT NULL,
	Wagered BIGINT DEFAULT 0 NOT NULL,
	Won BIGINT DEFAULT 0 NOT NULL,
	Deposits BIGINT DEFAULT 0 NOT NULL,
	Withdrawals BIGINT DEFAULT 0 NOT NULL
)
GO
