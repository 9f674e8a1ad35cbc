/*
 * Names the modules that behaviour-check logs tag; only no-account pay is defined.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean;

public enum BCModuleEnum {
    NO_ACCOUNT_PAY
}
