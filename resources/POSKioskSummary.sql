-- POS and Kiosk Summary Report (ReportController.POSKioskSummary): one row for the POS and one row
-- for each kiosk with purchases or completed withdrawals in the range.
-- Parameters, in this order: range start, range end (POS player transactions);
-- range start, range end (kiosk coupon purchases); END status, range start, range end (kiosk withdrawals).
-- Amounts are cents. POS: purchases (type 0) and withdrawals (type 1) of PlayerTransactions without a
-- kiosk, CashableCash. Kiosk: the Denomination of its CouponPurchases, and the Amount of its
-- KioskWithdrawals in the END status. Hold = Purchases - Withdrawals.
SELECT COALESCE(P.Location,KP.DeviceName,KW.DeviceName) AS 'Location',
	CAST(ISNULL(P.Purchases,ISNULL(KP.Purchases,0)) AS BIGINT) AS 'Purchases',
	CAST(ISNULL(P.Withdrawals,ISNULL(KW.Withdrawals,0)) AS BIGINT) AS 'Withdrawals',
	CAST(ISNULL(P.Purchases,ISNULL(KP.Purchases,0))-ISNULL(P.Withdrawals,ISNULL(KW.Withdrawals,0)) AS BIGINT) AS 'Hold'
FROM (SELECT 'POS' AS Location,
		ISNULL(SUM(CASE WHEN TransactionTypeValue=0 THEN CashableCash END),0) AS Purchases,
		ISNULL(SUM(CASE WHEN TransactionTypeValue=1 THEN CashableCash END),0) AS Withdrawals
	FROM PlayerTransactions
	WHERE KioskDeviceName IS NULL AND Created>=? AND Created<?) AS P
FULL JOIN (SELECT CouponReceipts.DeviceName, SUM(CouponPurchases.Denomination) AS Purchases
	FROM CouponPurchases
	JOIN CouponReceipts ON CouponReceipts.ReceiptID=CouponPurchases.ReceiptID
	WHERE CouponPurchases.Created>=? AND CouponPurchases.Created<?
	GROUP BY CouponReceipts.DeviceName) AS KP ON 1=0
FULL JOIN (SELECT DeviceName, SUM(Amount) AS Withdrawals
	FROM KioskWithdrawals
	WHERE StatusValue=? AND Created>=? AND Created<?
	GROUP BY DeviceName) AS KW ON KW.DeviceName=KP.DeviceName
ORDER BY P.Location DESC, ISNULL(KP.DeviceName,KW.DeviceName)
