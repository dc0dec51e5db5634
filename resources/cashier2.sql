-- Cashier Session Report, detailed (ReportController.cashierSessions2): cash drawer sessions opened
-- in the range, open ones included (Closed and Closer are then NULL).
-- Parameters: range start, range end (Opened >= start and Opened < end).
-- Amounts are cents, each transaction worth the sum of Count x Denomination of its amounts:
-- Opening Amount = the first fill (type 2) of the session, Deposits = type 0, Withdrawals = type 1,
-- Fills = the other fills, Bleeds = the bleeds (type 3) other than the closing one,
-- Closer = the last bleed of a closed session (the bleed written at close),
-- Expected = Opening Amount + Deposits - Withdrawals + Fills - Bleeds, Over/Short = Closer - Expected.
SELECT S.ID AS 'Session ID',
	S.Cashier AS 'Cashier',
	S.CashDrawer AS 'Cash Drawer',
	S.Opened AS 'Opened',
	S.Opening AS 'Opening Amount',
	S.Deposits AS 'Deposits',
	S.Withdrawals AS 'Withdrawals',
	CAST(S.AllFills-S.Opening AS BIGINT) AS 'Fills',
	CAST(S.AllBleeds-ISNULL(S.Closer,0) AS BIGINT) AS 'Bleeds',
	S.Closed AS 'Closed',
	CAST(S.Deposits-S.Withdrawals+S.AllFills-S.AllBleeds+ISNULL(S.Closer,0) AS BIGINT) AS 'Expected',
	S.Closer AS 'Closer',
	CAST(S.Closer-(S.Deposits-S.Withdrawals+S.AllFills-S.AllBleeds+S.Closer) AS BIGINT) AS 'Over/Short'
FROM (SELECT CashDrawerSessions.ID,
		Users.[User] AS Cashier,
		CashDrawers.[Name] AS CashDrawer,
		CashDrawerSessions.Opened,
		CashDrawerSessions.Closed,
		CAST(ISNULL(SUM(CASE WHEN T.ID=F.OpeningID THEN T.Amount END),0) AS BIGINT) AS Opening,
		CAST(ISNULL(SUM(CASE WHEN T.TransactionTypeValue=0 THEN T.Amount END),0) AS BIGINT) AS Deposits,
		CAST(ISNULL(SUM(CASE WHEN T.TransactionTypeValue=1 THEN T.Amount END),0) AS BIGINT) AS Withdrawals,
		CAST(ISNULL(SUM(CASE WHEN T.TransactionTypeValue=2 THEN T.Amount END),0) AS BIGINT) AS AllFills,
		CAST(ISNULL(SUM(CASE WHEN T.TransactionTypeValue=3 THEN T.Amount END),0) AS BIGINT) AS AllBleeds,
		CASE WHEN CashDrawerSessions.Closed IS NOT NULL THEN CAST(ISNULL(SUM(CASE WHEN T.ID=F.LastBleedID THEN T.Amount END),0) AS BIGINT) END AS Closer
	FROM CashDrawerSessions
	JOIN Users ON Users.ID=CashDrawerSessions.CashierID
	JOIN CashDrawers ON CashDrawers.ID=CashDrawerSessions.CashDrawerID
	LEFT JOIN (SELECT CashDrawerSessionID,
			MIN(CASE WHEN TransactionTypeValue=2 THEN ID END) AS OpeningID,
			MAX(CASE WHEN TransactionTypeValue=3 THEN ID END) AS LastBleedID
		FROM CashDrawerTransactions
		GROUP BY CashDrawerSessionID) AS F ON F.CashDrawerSessionID=CashDrawerSessions.ID
	LEFT JOIN (SELECT CashDrawerTransactions.ID,
			CashDrawerTransactions.CashDrawerSessionID,
			CashDrawerTransactions.TransactionTypeValue,
			SUM(CashDrawerTransactionAmounts.[Count]*CashDrawerTransactionAmounts.Denomination) AS Amount
		FROM CashDrawerTransactions
		JOIN CashDrawerTransactionAmounts ON CashDrawerTransactionAmounts.TransactionID=CashDrawerTransactions.ID
		GROUP BY CashDrawerTransactions.ID, CashDrawerTransactions.CashDrawerSessionID, CashDrawerTransactions.TransactionTypeValue) AS T ON T.CashDrawerSessionID=CashDrawerSessions.ID
	WHERE CashDrawerSessions.Opened>=? AND CashDrawerSessions.Opened<?
	GROUP BY CashDrawerSessions.ID, Users.[User], CashDrawers.[Name], CashDrawerSessions.Opened, CashDrawerSessions.Closed) AS S
ORDER BY S.Opened
