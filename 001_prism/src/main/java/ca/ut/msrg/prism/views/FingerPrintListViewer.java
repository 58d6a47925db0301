/*
 * Callback contract for views told when a fingerprint is added, removed or updated.
 */
package ca.ut.msrg.prism.views;

import prism.framework.PrismFingerprint;

public interface FingerPrintListViewer {
    void addTask(PrismFingerprint job);
    void removeTask(PrismFingerprint job);
    void updateTask(PrismFingerprint job);
}
