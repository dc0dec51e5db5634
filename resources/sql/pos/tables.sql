/*
Tables of a database for the libraries com.beldara.common.db (DbUtils.writeToStore, POSDatabase,
PlayerDatabase), com.beldara.algorithms.PINGenerator and the caches of com.beldara.gameDefinition.
SqlServerUtils.createConnector runs this file (SqlServer.scriptFile.<label>) while the database has
no version table; the procedures that use these tables are in procedures.sql, which
SqlServerUtils.importStoreProcedures loads.

Format: batches each followed by a line holding GO; each batch starts with CREATE; this block
comment is the only comment in the file. Amounts are in the smallest monetary unit (cents).
*/
CREATE TABLE version (
	Version INT NOT NULL PRIMARY KEY,
	Created DATETIME2
)
GO
CREATE TABLE Store (
	[Key] VARCHAR(256) NOT NULL PRIMARY KEY,
	[Value] VARCHAR(MAX)
)
GO
CREATE TABLE CashDrawers (
	CashDrawerID BIGINT NOT NULL PRIMARY KEY,
	CashDrawerIdentifier VARCHAR(50),
	Opened DATETIMEOFFSET,
	OpenedBy VARCHAR(100)
)
GO
CREATE TABLE CashDrawerCounts (
	CashDrawerID BIGINT NOT NULL,
	DenomValue BIGINT NOT NULL,
	DenomCount INT NOT NULL,
	PRIMARY KEY (CashDrawerID, DenomValue)
)
GO
CREATE TABLE CashDrawerSessions (
	CashDrawerSessionID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	CashierUserID BIGINT NOT NULL,
	CashDrawerID BIGINT NOT NULL,
	CashDrawerBalance BIGINT NOT NULL,
	Opened DATETIMEOFFSET,
	OpenedBy VARCHAR(100)
)
GO
CREATE TABLE CashDrawerTransactions (
	CashDrawerTransactionID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	CashDrawerID BIGINT NOT NULL,
	TransactionType VARCHAR(20) NOT NULL,
	CashDrawerBalance BIGINT NOT NULL,
	TransactionDttm DATETIMEOFFSET,
	TransactionUser VARCHAR(100)
)
GO
CREATE TYPE DenominationCounterTable AS TABLE (
	DenomValue BIGINT NOT NULL,
	DenomCount INT NOT NULL
)
GO
CREATE TABLE PlayerAccount (
	PlayerID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	PlayerIdentifier VARCHAR(50),
	Saluation VARCHAR(10),
	FirstName VARCHAR(10),
	LastName VARCHAR(10),
	NickName VARCHAR(256),
	Address1 VARCHAR(512),
	Address2 VARCHAR(512),
	City VARCHAR(256),
	State VARCHAR(50),
	Zip VARCHAR(10),
	Country VARCHAR(256),
	DL_State VARCHAR(50),
	DL_Number VARCHAR(50)
)
GO
CREATE TABLE PlayerDriverLicenseImages (
	PlayerID BIGINT NOT NULL PRIMARY KEY,
	DriverLicenseImage VARBINARY(MAX)
)
GO
CREATE TABLE PIN (
	AccountNumber VARCHAR(20) NOT NULL PRIMARY KEY,
	[User] VARCHAR(100),
	Created DATETIME2,
	PlayerID BIGINT NOT NULL,
	Status SMALLINT NOT NULL
)
GO
CREATE TABLE Games (
	GameID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	GameName VARCHAR(256),
	Abbreviation VARCHAR(100),
	PayoutPercentage VARCHAR(20)
)
GO
CREATE TABLE GameTerminals (
	GameTerminalID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	GameTerminalName VARCHAR(100),
	ComputerName VARCHAR(100)
)
GO
CREATE TABLE Locations (
	GameTerminalID BIGINT NOT NULL PRIMARY KEY,
	Zone VARCHAR(100),
	Bank VARCHAR(100)
)
GO
