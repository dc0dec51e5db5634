/*
Schema of the default database (connector "cogas"), derived from the statements in the code.

Format: batches separated by lines holding only GO (SqlServerUtils.migrate). Each batch starts
with CREATE; this block comment is the only comment in the file.

T-SQL constructs used in this file (and nothing else):
- CREATE TABLE name (column definitions)
- CREATE PROCEDURE name @start DATETIME2, @end DATETIME2 (one line), then a line holding AS,
  then one SELECT that refers to the parameters as @start and @end; its one result set has the
  columns Vendor, Games, Wagered, Won, Hold, [Payout %]
- types: BIGINT, INT, SMALLINT, BIT, VARCHAR(n), VARCHAR(MAX), VARBINARY(n), DATETIME2, DATE
- IDENTITY(1,1) (first value 1, step 1) on a BIGINT column, always written
  "BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY"
- column PRIMARY KEY, NOT NULL, DEFAULT 0 (always written "DEFAULT 0 NOT NULL")
- bracketed names: [User], [End], [Key], [Value], [Count], [Name]; SQL Server compares names
  without regard to case, and the code writes them in other cases too ([END], [USER], Pins, users)
- in the procedures: SELECT expr AS alias, AS [Payout %], COUNT(*), SUM(), CASE WHEN ... THEN 0.0
  ELSE ... END, a*100.0/b, FROM table AS alias JOIN table ON ..., WHERE with >= and <, GROUP BY,
  and the three-part name warehouse.dbo.GamePlays
The procedure sp_VendorSales_warehouse reads warehouse.dbo.GamePlays, so warehouse.sql must be
loaded before the procedures below are created.
*/
CREATE TABLE version (
	Version INT NOT NULL PRIMARY KEY,
	Created DATETIME2
)
GO
CREATE TABLE kv (
	[Key] VARCHAR(256) NOT NULL PRIMARY KEY,
	[Value] VARCHAR(MAX)
)
GO
CREATE TABLE Store (
	[Key] VARCHAR(256) NOT NULL PRIMARY KEY,
	[Value] VARCHAR(MAX)
)
GO
CREATE TABLE CashDrawerTransactionTypeValues (
	[Value] SMALLINT NOT NULL PRIMARY KEY,
	[Name] VARCHAR(64) NOT NULL
)
GO
CREATE TABLE PlayerTransactionTypeValues (
	[Value] SMALLINT NOT NULL PRIMARY KEY,
	[Name] VARCHAR(64) NOT NULL
)
GO
CREATE TABLE RoleValues (
	[Value] SMALLINT NOT NULL PRIMARY KEY,
	[Name] VARCHAR(64) NOT NULL
)
GO
CREATE TABLE ProductTypeValues (
	[Value] SMALLINT NOT NULL PRIMARY KEY,
	[Name] VARCHAR(64) NOT NULL
)
GO
CREATE TABLE PlayerDesignationValues (
	[Value] SMALLINT NOT NULL PRIMARY KEY,
	[Name] VARCHAR(64) NOT NULL
)
GO
CREATE TABLE Users (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	[User] VARCHAR(100) NOT NULL,
	Hash VARBINARY(256),
	Salt VARCHAR(256),
	FirstName VARCHAR(100),
	LastName VARCHAR(100),
	StatusValue SMALLINT DEFAULT 0 NOT NULL,
	Created DATETIME2,
	Password VARCHAR(256)
)
GO
CREATE TABLE Roles (
	UserID BIGINT NOT NULL,
	RoleValue SMALLINT NOT NULL
)
GO
CREATE TABLE Players (
	AccountNumber BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	FirstName VARCHAR(100),
	LastName VARCHAR(100),
	Address1 VARCHAR(256),
	Address2 VARCHAR(256),
	City VARCHAR(100),
	State VARCHAR(50),
	Zipcode VARCHAR(20),
	Country VARCHAR(100),
	ID VARCHAR(100),
	dateOfBirth DATE,
	Phone VARCHAR(50),
	Email VARCHAR(256),
	Notes VARCHAR(4000),
	TaxID VARCHAR(50),
	Signature VARCHAR(MAX),
	ReceiveEmails BIT DEFAULT 0 NOT NULL,
	ReceivePhoneMessages BIT DEFAULT 0 NOT NULL,
	ReceiveMail BIT DEFAULT 0 NOT NULL,
	PlayerStateValue SMALLINT DEFAULT 0 NOT NULL,
	PlayerDesignationValue SMALLINT,
	LastW9 DATETIME2,
	Salt VARCHAR(256),
	Hash VARBINARY(256),
	Created DATETIME2
)
GO
CREATE TABLE PINs (
	PIN VARCHAR(20) NOT NULL PRIMARY KEY,
	PlayerAccountNumber BIGINT NOT NULL,
	CashDrawerSessionID BIGINT,
	Created DATETIME2,
	Retired DATETIME2
)
GO
CREATE TABLE Balances (
	PlayerAccountNumber BIGINT NOT NULL PRIMARY KEY,
	CashableCashBalance BIGINT DEFAULT 0 NOT NULL,
	NonCashableCashBalance BIGINT DEFAULT 0 NOT NULL,
	PointBalance BIGINT DEFAULT 0 NOT NULL,
	BingoBalance BIGINT DEFAULT 0 NOT NULL,
	SkillBalance BIGINT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE PlayerTransactions (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	PlayerAccountNumber BIGINT NOT NULL,
	TransactionTypeValue SMALLINT NOT NULL,
	CashableCash BIGINT,
	NonCashableCash BIGINT,
	Points BIGINT,
	CashableCashBalance BIGINT,
	NonCashableCashBalance BIGINT,
	PointBalance BIGINT,
	ExternalTransactionID BIGINT,
	ProductTypeValue SMALLINT,
	CashierID BIGINT,
	KioskDeviceName VARCHAR(100),
	Created DATETIME2 NOT NULL
)
GO
CREATE TABLE ActivityPlays (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Created DATETIME2 NOT NULL,
	PlayerAccountNumber BIGINT NOT NULL,
	ProductTypeValue SMALLINT NOT NULL,
	GameID BIGINT,
	ItemCount INT DEFAULT 0 NOT NULL,
	PurchasePlayerTransactionID BIGINT,
	PlayerTransactionID BIGINT,
	Recorded DATETIME2,
	RecordCashierID BIGINT,
	CashedOut DATETIME2,
	Score INT,
	ScoreBelowMinimum BIT,
	SequenceNumber INT,
	DeskNumber INT,
	GameTerminal VARCHAR(100)
)
GO
CREATE TABLE CouponTournaments (
	TournamentID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	[Name] VARCHAR(256) NOT NULL,
	StatusValue SMALLINT DEFAULT 0 NOT NULL,
	Start DATETIME2 NOT NULL,
	[End] DATETIME2 NOT NULL,
	Ended DATETIME2,
	-- 1 while the tournament is closed (OFFLINE) or deleted (CANCELLED), derived from StatusValue
	Closed AS (CASE WHEN StatusValue = 2 OR StatusValue = 9 THEN 1 END),
	Repeat BIT DEFAULT 0 NOT NULL,
	AwardPoints BIGINT,
	MinimumScore INT DEFAULT 0 NOT NULL,
	EntryPrice BIGINT DEFAULT 0 NOT NULL,
	AwardTournamentID BIGINT,
	TournamentTypeValue SMALLINT,
	Attempts INT,
	Duration INT,
	SequenceNumber INT DEFAULT 0 NOT NULL,
	ManualEndUserID BIGINT,
	TieBreakerManagerID BIGINT
)
GO
CREATE TABLE Sessions (
	SessionID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	PlayerAccountNumber BIGINT,
	PIN VARCHAR(20),
	Vendor VARCHAR(100),
	GameTerminal VARCHAR(100),
	Host VARCHAR(256),
	Location VARCHAR(256),
	NotificationEndPoint VARCHAR(512),
	Opened DATETIME2,
	Closed DATETIME2,
	CloseCashierID BIGINT
)
GO
CREATE TABLE GamePlays (
	GamePlayID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	SessionID BIGINT,
	Created DATETIME2 NOT NULL,
	CashableCashWagered BIGINT DEFAULT 0 NOT NULL,
	CashableCashWon BIGINT DEFAULT 0 NOT NULL,
	CashableCashBalance BIGINT DEFAULT 0 NOT NULL,
	NonCashableCashBalance BIGINT DEFAULT 0 NOT NULL,
	TransactionID BIGINT,
	UniqueID VARCHAR(100),
	StatusValue SMALLINT
)
GO
CREATE TABLE GameBaseTickets (
	GamePlayID BIGINT NOT NULL,
	TicketID BIGINT NOT NULL,
	Award BIGINT NOT NULL
)
GO
CREATE TABLE GameBonusTickets (
	GamePlayID BIGINT NOT NULL,
	TicketID BIGINT NOT NULL,
	Award BIGINT NOT NULL
)
GO
CREATE TABLE BasePiles (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Lines BIGINT NOT NULL,
	[Name] VARCHAR(256) NOT NULL,
	Denomination BIGINT NOT NULL,
	StatusValue SMALLINT NOT NULL,
	FileName VARCHAR(512),
	Salt VARCHAR(256),
	Digest VARCHAR(512),
	Created DATETIME2,
	LastTicketID BIGINT
)
GO
CREATE TABLE BonusPiles (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Lines BIGINT NOT NULL,
	[Name] VARCHAR(256) NOT NULL,
	Denomination BIGINT NOT NULL,
	StatusValue SMALLINT NOT NULL,
	FileName VARCHAR(512),
	Salt VARCHAR(256),
	Digest VARCHAR(512),
	Created DATETIME2,
	LastTicketID BIGINT
)
GO
CREATE TABLE Games (
	GameID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	GameName VARCHAR(256),
	Abbreviation VARCHAR(100),
	PayoutPercentage VARCHAR(20),
	DeterminantFormValue SMALLINT
)
GO
CREATE TABLE GameTerminals (
	GameTerminalID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Vendor VARCHAR(100),
	GameTerminal VARCHAR(100),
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
CREATE TABLE BingoBallDraws (
	BingoGameID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Created DATETIME2,
	Data VARCHAR(MAX)
)
GO
CREATE TABLE BingoPlayData (
	GamePlayID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	UniqueID VARCHAR(100),
	BingoGameID BIGINT NOT NULL,
	GroupUniqueID VARCHAR(100),
	Data VARCHAR(MAX)
)
GO
CREATE TABLE CashDrawers (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	[Name] VARCHAR(100)
)
GO
CREATE TABLE CashDrawerSessions (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	CashierID BIGINT NOT NULL,
	CashDrawerID BIGINT NOT NULL,
	DeviceUniqueID VARCHAR(256),
	Opened DATETIME2,
	Closed DATETIME2
)
GO
CREATE TABLE CashDrawerAmounts (
	SessionID BIGINT NOT NULL,
	Denomination INT NOT NULL,
	[Count] BIGINT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE CashDrawerTransactions (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	CashDrawerSessionID BIGINT NOT NULL,
	TransactionTypeValue SMALLINT NOT NULL,
	Created DATETIME2,
	ExternalTransaction VARCHAR(100),
	ExternalTransactionID VARCHAR(100)
)
GO
CREATE TABLE CashDrawerTransactionAmounts (
	TransactionID BIGINT NOT NULL,
	Denomination INT NOT NULL,
	[Count] BIGINT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE BingoGames (
	BingoGameID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	[Name] VARCHAR(256),
	Points BIGINT DEFAULT 0 NOT NULL,
	StatusValue SMALLINT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE SkillGames (
	SkillGameID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	MinimumScore INT DEFAULT 0 NOT NULL,
	GameName VARCHAR(256)
)
GO
CREATE TABLE SkillGamePlays (
	PIN VARCHAR(20),
	SequenceNumber INT,
	PlayerTransactionID BIGINT,
	SkillGameID BIGINT
)
GO
CREATE TABLE BingoGameCashouts (
	PIN VARCHAR(20),
	SequenceNumber INT,
	DeskNumber INT,
	PlayerTransactionID BIGINT
)
GO
CREATE TABLE KeptCents (
	PlayerTransactionID BIGINT NOT NULL,
	Cents BIGINT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE DialyLiabilities (
	CashableCash BIGINT,
	NonCashableCash BIGINT,
	Points BIGINT,
	[Count] INT,
	GamingDay VARCHAR(10) NOT NULL,
	Created DATETIME2
)
GO
CREATE TABLE CommunityPrizes (
	ID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BaseAmount BIGINT DEFAULT 0 NOT NULL,
	ProgressiveAmount BIGINT DEFAULT 0 NOT NULL,
	Created DATETIME2,
	Awarding DATETIME2,
	Awarded DATETIME2,
	Schedule VARBINARY(256),
	ActivePrize BIGINT,
	PresencePrize BIGINT
)
GO
CREATE TABLE CommunityPrizeContributions (
	UserID BIGINT NOT NULL,
	Contribution BIGINT DEFAULT 0 NOT NULL,
	Created DATETIME2
)
GO
CREATE TABLE ActiveCommunityPrizeWinners (
	CommunityPrizeID BIGINT NOT NULL,
	PlayerTransactionID BIGINT
)
GO
CREATE TABLE PresenceCommunityPrizeWinners (
	CommunityPrizeID BIGINT NOT NULL,
	PlayerTransactionID BIGINT
)
GO
CREATE TABLE Kiosks (
	DeviceName VARCHAR(100) NOT NULL PRIMARY KEY,
	Created DATETIME2,
	Location VARCHAR(256),
	StatusValue SMALLINT DEFAULT 0 NOT NULL,
	PINPadComPort INT,
	IndicatorComPort INT,
	BAComPort INT,
	BACurrency VARCHAR(10),
	CDUComPort INT,
	ReceiptPrinterComPort INT
)
GO
CREATE TABLE BillAcceptorSessions (
	SessionID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	DeviceName VARCHAR(100) NOT NULL,
	Opened DATETIME2,
	Closed DATETIME2,
	OpenUserID BIGINT,
	CloseUserID BIGINT
)
GO
CREATE TABLE CashDispenserSessions (
	SessionID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	DeviceName VARCHAR(100) NOT NULL,
	Opened DATETIME2,
	Closed DATETIME2,
	OpenUserID BIGINT,
	CloseUserID BIGINT,
	Denomination1 BIGINT DEFAULT 0 NOT NULL,
	Denomination2 BIGINT DEFAULT 0 NOT NULL,
	Denomination3 BIGINT DEFAULT 0 NOT NULL,
	Denomination4 BIGINT DEFAULT 0 NOT NULL,
	OpenCassette1 INT DEFAULT 0 NOT NULL,
	OpenCassette2 INT DEFAULT 0 NOT NULL,
	OpenCassette3 INT DEFAULT 0 NOT NULL,
	OpenCassette4 INT DEFAULT 0 NOT NULL,
	Cassette1 INT DEFAULT 0 NOT NULL,
	Cassette2 INT DEFAULT 0 NOT NULL,
	Cassette3 INT DEFAULT 0 NOT NULL,
	Cassette4 INT DEFAULT 0 NOT NULL,
	Rejected1 INT DEFAULT 0 NOT NULL,
	Rejected2 INT DEFAULT 0 NOT NULL,
	Rejected3 INT DEFAULT 0 NOT NULL,
	Rejected4 INT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE CashDispenserTransactions (
	TransactionID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	SessionID BIGINT NOT NULL,
	Created DATETIME2,
	Closed DATETIME2,
	Amount BIGINT DEFAULT 0 NOT NULL,
	Requested1 INT,
	Requested2 INT,
	Requested3 INT,
	Requested4 INT,
	Completed1 INT,
	Completed2 INT,
	Completed3 INT,
	Completed4 INT,
	Passed1 INT,
	Passed2 INT,
	Passed3 INT,
	Passed4 INT,
	Dispensed1 INT,
	Dispensed2 INT,
	Dispensed3 INT,
	Dispensed4 INT,
	TotalRejected1 INT,
	TotalRejected2 INT,
	TotalRejected3 INT,
	TotalRejected4 INT,
	Skews1 INT,
	Skews2 INT,
	Skews3 INT,
	Skews4 INT,
	Abnormals1 INT,
	Abnormals2 INT,
	Abnormals3 INT,
	Abnormals4 INT,
	Longs1 INT,
	Longs2 INT,
	Longs3 INT,
	Longs4 INT,
	Shorts1 INT,
	Shorts2 INT,
	Shorts3 INT,
	Shorts4 INT,
	Doubles1 INT,
	Doubles2 INT,
	Doubles3 INT,
	Doubles4 INT
)
GO
CREATE TABLE KioskBingoGamePurchases (
	PurchaseID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	PlayerTransactionID BIGINT,
	BillAcceptorSessionID BIGINT,
	Created DATETIME2,
	StatusValue SMALLINT DEFAULT 0 NOT NULL,
	Change BIGINT,
	DeviceName VARCHAR(100),
	TransactionID BIGINT,
	PIN VARCHAR(20)
)
GO
CREATE TABLE KioskBingoGameBills (
	PurchaseID BIGINT NOT NULL,
	Denomination BIGINT NOT NULL,
	Created DATETIME2,
	Closed DATETIME2
)
GO
CREATE TABLE KioskBingoGameItems (
	PurchaseID BIGINT NOT NULL,
	ProductTypeValue SMALLINT NOT NULL,
	[Count] INT DEFAULT 0 NOT NULL,
	[Name] VARCHAR(256),
	[Value] BIGINT DEFAULT 0 NOT NULL
)
GO
CREATE TABLE CouponReceipts (
	ReceiptID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	BillAcceptorSessionID BIGINT,
	Created DATETIME2,
	DeviceName VARCHAR(100),
	ProductTypeValue SMALLINT NOT NULL,
	PIN VARCHAR(20)
)
GO
CREATE TABLE CouponPurchases (
	ReceiptID BIGINT NOT NULL,
	Denomination BIGINT NOT NULL,
	Created DATETIME2,
	PlayerTransactionID BIGINT
)
GO
CREATE TABLE KioskWithdrawals (
	WithdrawalID BIGINT IDENTITY(1,1) NOT NULL PRIMARY KEY,
	PlayerTransactionID BIGINT,
	SequenceClaimID BIGINT,
	Created DATETIME2,
	StatusValue SMALLINT DEFAULT 0 NOT NULL,
	RefundPlayerTransactionID BIGINT,
	DeviceName VARCHAR(100),
	Amount BIGINT DEFAULT 0 NOT NULL,
	CashDispenserTransactionID BIGINT,
	Closed DATETIME2,
	PIN VARCHAR(20)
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
	DL_Number VARCHAR(50),
	DriverLicenseImage VARCHAR(MAX)
)
GO
CREATE PROCEDURE sp_VendorSales_warehouse @start DATETIME2, @end DATETIME2
AS
SELECT Sessions.Vendor AS Vendor,
	COUNT(*) AS Games,
	SUM(GamePlays.CashableCashWagered) AS Wagered,
	SUM(GamePlays.CashableCashWon) AS Won,
	SUM(GamePlays.CashableCashWagered)-SUM(GamePlays.CashableCashWon) AS Hold,
	CASE WHEN SUM(GamePlays.CashableCashWagered)=0 THEN 0.0 ELSE SUM(GamePlays.CashableCashWon)*100.0/SUM(GamePlays.CashableCashWagered) END AS [Payout %]
FROM warehouse.dbo.GamePlays AS GamePlays
JOIN Sessions ON Sessions.SessionID=GamePlays.SessionID
WHERE GamePlays.Created>=@start AND GamePlays.Created<@end
GROUP BY Sessions.Vendor
GO
CREATE PROCEDURE sp_VendorSales_depot @start DATETIME2, @end DATETIME2
AS
SELECT Sessions.Vendor AS Vendor,
	COUNT(*) AS Games,
	SUM(GamePlays.CashableCashWagered) AS Wagered,
	SUM(GamePlays.CashableCashWon) AS Won,
	SUM(GamePlays.CashableCashWagered)-SUM(GamePlays.CashableCashWon) AS Hold,
	CASE WHEN SUM(GamePlays.CashableCashWagered)=0 THEN 0.0 ELSE SUM(GamePlays.CashableCashWon)*100.0/SUM(GamePlays.CashableCashWagered) END AS [Payout %]
FROM GamePlays
JOIN Sessions ON Sessions.SessionID=GamePlays.SessionID
WHERE GamePlays.Created>=@start AND GamePlays.Created<@end
GROUP BY Sessions.Vendor
GO
