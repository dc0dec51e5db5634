-- Cashier Session Transactions Report (ReportController.cashierSessionTransactions): the transactions
-- of one cash drawer session, oldest first.
-- Parameter: the cash drawer session ID (CashDrawerSessions.ID).
-- Amounts are cents, the sum of Count x Denomination of the amounts of the transaction, shown in the
-- column of its type (0 Deposit, 1 Withdrawal, 2 Fill, 3 Bleed) and NULL in the others.
SELECT CashDrawerTransactions.Created AS 'Time',
	CAST(SUM(CASE WHEN CashDrawerTransactions.TransactionTypeValue=0 THEN ISNULL(CashDrawerTransactionAmounts.[Count]*CashDrawerTransactionAmounts.Denomination,0) END) AS BIGINT) AS 'Deposit',
	CAST(SUM(CASE WHEN CashDrawerTransactions.TransactionTypeValue=1 THEN ISNULL(CashDrawerTransactionAmounts.[Count]*CashDrawerTransactionAmounts.Denomination,0) END) AS BIGINT) AS 'Withdrawal',
	CAST(SUM(CASE WHEN CashDrawerTransactions.TransactionTypeValue=2 THEN ISNULL(CashDrawerTransactionAmounts.[Count]*CashDrawerTransactionAmounts.Denomination,0) END) AS BIGINT) AS 'Fill',
	CAST(SUM(CASE WHEN CashDrawerTransactions.TransactionTypeValue=3 THEN ISNULL(CashDrawerTransactionAmounts.[Count]*CashDrawerTransactionAmounts.Denomination,0) END) AS BIGINT) AS 'Bleed',
	CashDrawerTransactionTypeValues.[Name] AS 'Type',
	CashDrawerTransactions.ExternalTransaction AS 'External Transaction',
	CashDrawerTransactions.ExternalTransactionID AS 'External Transaction ID'
FROM CashDrawerTransactions
LEFT JOIN CashDrawerTransactionAmounts ON CashDrawerTransactionAmounts.TransactionID=CashDrawerTransactions.ID
LEFT JOIN CashDrawerTransactionTypeValues ON CashDrawerTransactionTypeValues.[Value]=CashDrawerTransactions.TransactionTypeValue
WHERE CashDrawerTransactions.CashDrawerSessionID=?
GROUP BY CashDrawerTransactions.ID, CashDrawerTransactions.Created, CashDrawerTransactionTypeValues.[Name], CashDrawerTransactions.ExternalTransaction, CashDrawerTransactions.ExternalTransactionID
ORDER BY CashDrawerTransactions.ID
