/*
Procedures of the database of tables.sql, called by com.beldara.common.db.POS.POSDatabase and
com.beldara.common.db.player.PlayerDatabase. SqlServerUtils.importStoreProcedures drops and
creates each one: batches each followed by a line holding GO, each "CREATE PROCEDURE name ..." with
single spaces; this block comment is the only comment in the file.

A drawer's counts (CashDrawerCounts) are set when a session opens on it, raised by a fill, lowered
by a bleed, and moved from one drawer to another by an impress; each of these returns the counts
of the drawer (the impressed one for an impress). A drawer the CashDrawers table does not hold
raises error 50001, a bleed or impress of more than the drawer holds error 50002.
*/
CREATE PROCEDURE usp_OpenCashDrawer @TransactionDttm DATETIMEOFFSET, @TransactionUser VARCHAR(100), @CashDrawerID BIGINT,
	@Opened_CashDrawerID BIGINT OUTPUT, @Opened_CashDrawerIdentifier VARCHAR(50) OUTPUT
AS
BEGIN
	SET NOCOUNT ON;
	IF NOT EXISTS (SELECT 1 FROM CashDrawers WHERE CashDrawerID = @CashDrawerID)
		THROW 50001, 'Unknown cash drawer', 1;
	UPDATE CashDrawers SET Opened = @TransactionDttm, OpenedBy = @TransactionUser WHERE CashDrawerID = @CashDrawerID;
	SET @Opened_CashDrawerID = @CashDrawerID;
	SET @Opened_CashDrawerIdentifier = (SELECT CashDrawerIdentifier FROM CashDrawers WHERE CashDrawerID = @CashDrawerID);
END
GO
CREATE PROCEDURE usp_OpenCashDrawerSession @TransactionDttm DATETIMEOFFSET, @TransactionUser VARCHAR(100), @CashierUserID BIGINT,
	@CashDrawerID BIGINT, @CashDrawerBalance BIGINT, @DenominationCounters DenominationCounterTable READONLY,
	@Opened_CashDrawerID BIGINT OUTPUT, @Opened_CashDrawerIdentifier VARCHAR(50) OUTPUT,
	@ActiveCashDrawerBalance BIGINT OUTPUT, @ActiveCashDrawerSessionID BIGINT OUTPUT
AS
BEGIN
	SET NOCOUNT ON;
	IF NOT EXISTS (SELECT 1 FROM CashDrawers WHERE CashDrawerID = @CashDrawerID)
		THROW 50001, 'Unknown cash drawer', 1;
	INSERT INTO CashDrawerSessions (CashierUserID, CashDrawerID, CashDrawerBalance, Opened, OpenedBy)
		VALUES (@CashierUserID, @CashDrawerID, @CashDrawerBalance, @TransactionDttm, @TransactionUser);
	SET @ActiveCashDrawerSessionID = SCOPE_IDENTITY();
	DELETE FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID;
	INSERT INTO CashDrawerCounts (CashDrawerID, DenomValue, DenomCount)
		SELECT @CashDrawerID, DenomValue, SUM(DenomCount) FROM @DenominationCounters GROUP BY DenomValue;
	SET @Opened_CashDrawerID = @CashDrawerID;
	SET @Opened_CashDrawerIdentifier = (SELECT CashDrawerIdentifier FROM CashDrawers WHERE CashDrawerID = @CashDrawerID);
	SET @ActiveCashDrawerBalance = (SELECT ISNULL(SUM(DenomValue * DenomCount), 0) FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID);
	SELECT DenomValue, DenomCount FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID ORDER BY DenomValue;
END
GO
CREATE PROCEDURE usp_FillCashDrawer @TransactionDttm DATETIMEOFFSET, @TransactionUser VARCHAR(100), @CashDrawerID BIGINT,
	@CashDrawerBalance BIGINT, @DenominationCounters DenominationCounterTable READONLY, @Filled_CashDrawerBalance BIGINT OUTPUT
AS
BEGIN
	SET NOCOUNT ON;
	IF NOT EXISTS (SELECT 1 FROM CashDrawers WHERE CashDrawerID = @CashDrawerID)
		THROW 50001, 'Unknown cash drawer', 1;
	UPDATE CashDrawerCounts SET DenomCount = DenomCount + (SELECT SUM(c.DenomCount) FROM @DenominationCounters c WHERE c.DenomValue = CashDrawerCounts.DenomValue)
		WHERE CashDrawerID = @CashDrawerID AND DenomValue IN (SELECT DenomValue FROM @DenominationCounters);
	INSERT INTO CashDrawerCounts (CashDrawerID, DenomValue, DenomCount)
		SELECT @CashDrawerID, c.DenomValue, SUM(c.DenomCount) FROM @DenominationCounters c
		WHERE NOT EXISTS (SELECT 1 FROM CashDrawerCounts d WHERE d.CashDrawerID = @CashDrawerID AND d.DenomValue = c.DenomValue)
		GROUP BY c.DenomValue;
	INSERT INTO CashDrawerTransactions (CashDrawerID, TransactionType, CashDrawerBalance, TransactionDttm, TransactionUser)
		VALUES (@CashDrawerID, 'Fill', @CashDrawerBalance, @TransactionDttm, @TransactionUser);
	SET @Filled_CashDrawerBalance = (SELECT ISNULL(SUM(DenomValue * DenomCount), 0) FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID);
	SELECT DenomValue, DenomCount FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID ORDER BY DenomValue;
END
GO
CREATE PROCEDURE usp_BleedCashDrawer @TransactionDttm DATETIMEOFFSET, @TransactionUser VARCHAR(100), @CashDrawerID BIGINT,
	@CashDrawerBalance BIGINT, @DenominationCounters DenominationCounterTable READONLY, @Bled_CashDrawerBalance BIGINT OUTPUT
AS
BEGIN
	SET NOCOUNT ON;
	IF NOT EXISTS (SELECT 1 FROM CashDrawers WHERE CashDrawerID = @CashDrawerID)
		THROW 50001, 'Unknown cash drawer', 1;
	IF EXISTS (SELECT 1 FROM @DenominationCounters c LEFT JOIN CashDrawerCounts d ON d.CashDrawerID = @CashDrawerID AND d.DenomValue = c.DenomValue
		WHERE c.DenomCount > ISNULL(d.DenomCount, 0))
		THROW 50002, 'Not enough in the cash drawer', 1;
	UPDATE CashDrawerCounts SET DenomCount = DenomCount - (SELECT SUM(c.DenomCount) FROM @DenominationCounters c WHERE c.DenomValue = CashDrawerCounts.DenomValue)
		WHERE CashDrawerID = @CashDrawerID AND DenomValue IN (SELECT DenomValue FROM @DenominationCounters);
	INSERT INTO CashDrawerTransactions (CashDrawerID, TransactionType, CashDrawerBalance, TransactionDttm, TransactionUser)
		VALUES (@CashDrawerID, 'Bleed', @CashDrawerBalance, @TransactionDttm, @TransactionUser);
	SET @Bled_CashDrawerBalance = (SELECT ISNULL(SUM(DenomValue * DenomCount), 0) FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID);
	SELECT DenomValue, DenomCount FROM CashDrawerCounts WHERE CashDrawerID = @CashDrawerID ORDER BY DenomValue;
END
GO
CREATE PROCEDURE usp_ImpressCashDrawer @TransactionDttm DATETIMEOFFSET, @TransactionUser VARCHAR(100), @CashDrawerID BIGINT,
	@CashDrawerBalance BIGINT, @DenominationCounters DenominationCounterTable READONLY,
	@ImpressedCashDrawerID BIGINT, @ImpressedCashDrawerBalance BIGINT
AS
BEGIN
	SET NOCOUNT ON;
	IF NOT EXISTS (SELECT 1 FROM CashDrawers WHERE CashDrawerID = @CashDrawerID)
		THROW 50001, 'Unknown cash drawer', 1;
	IF NOT EXISTS (SELECT 1 FROM CashDrawers WHERE CashDrawerID = @ImpressedCashDrawerID)
		THROW 50001, 'Unknown cash drawer', 1;
	IF EXISTS (SELECT 1 FROM @DenominationCounters c LEFT JOIN CashDrawerCounts d ON d.CashDrawerID = @CashDrawerID AND d.DenomValue = c.DenomValue
		WHERE c.DenomCount > ISNULL(d.DenomCount, 0))
		THROW 50002, 'Not enough in the cash drawer', 1;
	UPDATE CashDrawerCounts SET DenomCount = DenomCount - (SELECT SUM(c.DenomCount) FROM @DenominationCounters c WHERE c.DenomValue = CashDrawerCounts.DenomValue)
		WHERE CashDrawerID = @CashDrawerID AND DenomValue IN (SELECT DenomValue FROM @DenominationCounters);
	UPDATE CashDrawerCounts SET DenomCount = DenomCount + (SELECT SUM(c.DenomCount) FROM @DenominationCounters c WHERE c.DenomValue = CashDrawerCounts.DenomValue)
		WHERE CashDrawerID = @ImpressedCashDrawerID AND DenomValue IN (SELECT DenomValue FROM @DenominationCounters);
	INSERT INTO CashDrawerCounts (CashDrawerID, DenomValue, DenomCount)
		SELECT @ImpressedCashDrawerID, c.DenomValue, SUM(c.DenomCount) FROM @DenominationCounters c
		WHERE NOT EXISTS (SELECT 1 FROM CashDrawerCounts d WHERE d.CashDrawerID = @ImpressedCashDrawerID AND d.DenomValue = c.DenomValue)
		GROUP BY c.DenomValue;
	INSERT INTO CashDrawerTransactions (CashDrawerID, TransactionType, CashDrawerBalance, TransactionDttm, TransactionUser)
		VALUES (@CashDrawerID, 'Impress', @CashDrawerBalance, @TransactionDttm, @TransactionUser),
		(@ImpressedCashDrawerID, 'Impressed', @ImpressedCashDrawerBalance, @TransactionDttm, @TransactionUser);
	SELECT DenomValue, DenomCount FROM CashDrawerCounts WHERE CashDrawerID = @ImpressedCashDrawerID ORDER BY DenomValue;
END
GO
CREATE PROCEDURE usp_CreatePlayerAccount @Saluation VARCHAR(10), @FirstName VARCHAR(10), @LastName VARCHAR(10), @NickName VARCHAR(256),
	@Address1 VARCHAR(512), @Address2 VARCHAR(512), @City VARCHAR(256), @State VARCHAR(50), @Zip VARCHAR(10), @Country VARCHAR(256),
	@DL_State VARCHAR(50), @DL_Number VARCHAR(50), @DriverLicenseImage VARBINARY(MAX),
	@PlayerID BIGINT OUTPUT, @Identifier VARCHAR(50) OUTPUT
AS
BEGIN
	SET NOCOUNT ON;
	SET @Identifier = CONVERT(VARCHAR(50), NEWID());
	INSERT INTO PlayerAccount (PlayerIdentifier, Saluation, FirstName, LastName, NickName, Address1, Address2, City, State, Zip, Country, DL_State, DL_Number)
		VALUES (@Identifier, @Saluation, @FirstName, @LastName, @NickName, @Address1, @Address2, @City, @State, @Zip, @Country, @DL_State, @DL_Number);
	SET @PlayerID = SCOPE_IDENTITY();
	INSERT INTO PlayerDriverLicenseImages (PlayerID, DriverLicenseImage) VALUES (@PlayerID, @DriverLicenseImage);
END
GO
CREATE PROCEDURE usp_GetPlayerAccount @Identifier VARCHAR(50)
AS
SELECT * FROM PlayerAccount WHERE PlayerIdentifier = @Identifier
GO
