-- POS and Kiosk Summary Report, by kiosk and by cashier (ReportController.POSKioskSummary2): one row
-- for each kiosk (Kiosk, Kiosk Purchases, Kiosk Withdrawals) and one row for each cashier (Cashier,
-- POS Purchases, POS Withdrawals) with activity in the range; Hold = purchases - withdrawals of the row.
-- Parameters, in this order: range start, range end (kiosk coupon purchases); END status, range start,
-- range end (kiosk withdrawals); range start, range end (POS purchases and withdrawals).
-- Amounts are cents. Kiosk: the Denomination of its CouponPurchases, and the Amount of its
-- KioskWithdrawals in the END status. Cashier: CashableCash of the purchases (type 0) and withdrawals
-- (type 1) in PlayerTransactions without a kiosk, by CashierID.
SELECT K.Kiosk AS 'Kiosk',
	K.Purchases AS 'Kiosk Purchases',
	K.Withdrawals AS 'Kiosk Withdrawals',
	C.Cashier AS 'Cashier',
	C.Purchases AS 'POS Purchases',
	C.Withdrawals AS 'POS Withdrawals',
	CAST(ISNULL(K.Purchases,C.Purchases)-ISNULL(K.Withdrawals,C.Withdrawals) AS BIGINT) AS 'Hold'
FROM (SELECT ISNULL(KP.DeviceName,KW.DeviceName) AS Kiosk,
		CAST(ISNULL(KP.Purchases,0) AS BIGINT) AS Purchases,
		CAST(ISNULL(KW.Withdrawals,0) AS BIGINT) AS Withdrawals
	FROM (SELECT CouponReceipts.DeviceName, SUM(CouponPurchases.Denomination) AS Purchases
		FROM CouponPurchases
		JOIN CouponReceipts ON CouponReceipts.ReceiptID=CouponPurchases.ReceiptID
		WHERE CouponPurchases.Created>=? AND CouponPurchases.Created<?
		GROUP BY CouponReceipts.DeviceName) AS KP
	FULL JOIN (SELECT DeviceName, SUM(Amount) AS Withdrawals
		FROM KioskWithdrawals
		WHERE StatusValue=? AND Created>=? AND Created<?
		GROUP BY DeviceName) AS KW ON KW.DeviceName=KP.DeviceName) AS K
FULL JOIN (SELECT Users.[User] AS Cashier,
		CAST(ISNULL(CP.Purchases,0) AS BIGINT) AS Purchases,
		CAST(ISNULL(CP.Withdrawals,0) AS BIGINT) AS Withdrawals
	FROM (SELECT CashierID,
			SUM(CASE WHEN TransactionTypeValue=0 THEN CashableCash END) AS Purchases,
			SUM(CASE WHEN TransactionTypeValue=1 THEN CashableCash END) AS Withdrawals
		FROM PlayerTransactions
		WHERE TransactionTypeValue IN (0,1) AND KioskDeviceName IS NULL AND Created>=? AND Created<?
		GROUP BY CashierID) AS CP
	LEFT JOIN Users ON Users.ID=CP.CashierID) AS C ON 1=0
ORDER BY CASE WHEN K.Kiosk IS NULL THEN 1 ELSE 0 END, K.Kiosk, C.Cashier
