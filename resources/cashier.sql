-- Cashier Session Report (ReportController.cashierSessions): cash drawer sessions closed in the range.
-- Parameters: range start, range end (Closed >= start and Closed < end).
-- Amounts are cents: Purchase Deposits = deposit transactions (type 0), Cashout Withdrawals =
-- withdrawal transactions (type 1), Closer = the last bleed of the session (type 3, the bleed
-- written when the session is closed), each the sum of Count x Denomination of its amounts.
SELECT CashDrawerSessions.ID AS 'Session ID',
	Users.[User] AS 'Cashier',
	CashDrawers.[Name] AS 'Cash Drawer',
	CashDrawerSessions.Opened AS 'Opened',
	CashDrawerSessions.Closed AS 'Closed',
	CAST(ISNULL((SELECT SUM(A.[Count]*A.Denomination) FROM CashDrawerTransactions AS T JOIN CashDrawerTransactionAmounts AS A ON A.TransactionID=T.ID WHERE T.CashDrawerSessionID=CashDrawerSessions.ID AND T.TransactionTypeValue=0),0) AS BIGINT) AS 'Purchase Deposits',
	CAST(ISNULL((SELECT SUM(A.[Count]*A.Denomination) FROM CashDrawerTransactions AS T JOIN CashDrawerTransactionAmounts AS A ON A.TransactionID=T.ID WHERE T.CashDrawerSessionID=CashDrawerSessions.ID AND T.TransactionTypeValue=1),0) AS BIGINT) AS 'Cashout Withdrawals',
	CAST(ISNULL((SELECT SUM(A.[Count]*A.Denomination) FROM CashDrawerTransactionAmounts AS A WHERE A.TransactionID=(SELECT MAX(T.ID) FROM CashDrawerTransactions AS T WHERE T.CashDrawerSessionID=CashDrawerSessions.ID AND T.TransactionTypeValue=3)),0) AS BIGINT) AS 'Closer'
FROM CashDrawerSessions
JOIN Users ON Users.ID=CashDrawerSessions.CashierID
JOIN CashDrawers ON CashDrawers.ID=CashDrawerSessions.CashDrawerID
WHERE CashDrawerSessions.Closed>=? AND CashDrawerSessions.Closed<?
ORDER BY CashDrawerSessions.Closed
