-- Player Transactions export (ReportController.doExportPlayerTransactions, CSV): every player
-- transaction created in the range, oldest first.
-- Parameters: range start, range end (Created >= start and Created < end).
-- Amounts and balances are cents (points for Points); Cashier is the POS user, Kiosk the kiosk device.
SELECT PlayerTransactions.ID AS 'Transaction ID',
	PlayerTransactions.Created AS 'Date',
	PINs.PIN AS 'PIN',
	Players.AccountNumber AS 'Account Number',
	Players.FirstName AS 'First Name',
	Players.LastName AS 'Last Name',
	PlayerTransactionTypeValues.[Name] AS 'Type',
	ProductTypeValues.[Name] AS 'Product',
	PlayerTransactions.CashableCash AS 'Cashable Cash',
	PlayerTransactions.NonCashableCash AS 'Non Cashable Cash',
	PlayerTransactions.Points AS 'Points',
	PlayerTransactions.CashableCashBalance AS 'Cashable Cash Balance',
	PlayerTransactions.NonCashableCashBalance AS 'Non Cashable Cash Balance',
	PlayerTransactions.PointBalance AS 'Point Balance',
	Users.[User] AS 'Cashier',
	PlayerTransactions.KioskDeviceName AS 'Kiosk'
FROM PlayerTransactions
JOIN Players ON Players.AccountNumber=PlayerTransactions.PlayerAccountNumber
LEFT JOIN PINs ON PINs.PlayerAccountNumber=PlayerTransactions.PlayerAccountNumber AND PINs.Retired IS NULL
LEFT JOIN PlayerTransactionTypeValues ON PlayerTransactionTypeValues.[Value]=PlayerTransactions.TransactionTypeValue
LEFT JOIN ProductTypeValues ON ProductTypeValues.[Value]=PlayerTransactions.ProductTypeValue
LEFT JOIN Users ON Users.ID=PlayerTransactions.CashierID
WHERE PlayerTransactions.Created>=? AND PlayerTransactions.Created<?
ORDER BY PlayerTransactions.Created, PlayerTransactions.ID
