/*
 * Shows the prepared dialog exactly as PurchaseStatusRunnable does, under its own name.
 */
package com.solsatra.android2d.iap;

final class RedeemConfirmRunnable extends PurchaseStatusRunnable {
}
