/*
Schema of the warehouse database: the tables the code reads as warehouse.dbo.X (and as
<Application.database>.dbo.X, default "warehouse"). Its GamePlays rows join the default
database's Sessions on SessionID.

Format: batches separated by lines holding only GO (SqlServerUtils.migrate). Each batch starts
with CREATE; this block comment is the only comment in the file.

T-SQL constructs used in this file (and nothing else):
- CREATE TABLE name (column definitions)
- types: BIGINT, SMALLINT, BIT, VARCHAR(n), DATETIME2
- column PRIMARY KEY, NOT NULL, DEFAULT 0 (always written "DEFAULT 0 NOT NULL")
- the bracketed name [_move_] (a name starting with an underscore; the code writes it unbracketed)
*/
CREATE TABLE GamePlays (
	GamePlayID BIGINT NOT NULL PRIMARY KEY,
	SessionID BIGINT,
	Created DATETIME2 NOT NULL,
	CashableCashWagered BIGINT DEFAULT 0 NOT NULL,
	CashableCashWon BIGINT DEFAULT 0 NOT NULL,
	CashableCashBalance BIGINT DEFAULT 0 NOT NULL,
	NonCashableCashBalance BIGINT DEFAULT 0 NOT NULL,
	TransactionID BIGINT,
	UniqueID VARCHAR(100),
	StatusValue SMALLINT,
	[_move_] BIT
)
GO
