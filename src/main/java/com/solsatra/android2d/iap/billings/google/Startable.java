/*
 * A Runnable that redeclares run() and adds no members of its own.
 */
package com.solsatra.android2d.iap.billings.google;

public interface Startable extends Runnable {
    void run();
}
