/*
 * A plain holder with no logic: callers set and read both callbacks directly.
 */
package app.billing;

/**
 * Callbacks that BillingManager.executeWhenReady queues while a connection attempt is running.
 */
class PendingTask {
    Runnable onSuccess;
    Runnable onFailure;
}
