/*
 * Ordinals serve as SmartLifecycle phases; BB809SubTxService takes phase 0.
 */
package com.valdanix.bb809sub.data.enums;

public enum SmartLifecyclePhaseEnum {
    BB809SubTxService,
    DataSubscriber;
}
