/*
 * Describes a check failure by kind, code and message, and is built only through the NoAccountPay
 * factories.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean;

public class BCError {
    final String kind, code, message;

    BCError(String kind, String code, String message) {
        this.kind = kind;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // The NO_ACCOUNT_PAY prefix is added whatever the kind; for example, api("116", "x", ...)
        // prints as "NO_ACCOUNT_PAY api error 116 x".
        return BCModuleEnum.NO_ACCOUNT_PAY + " " + kind + " error " + code + " " + message;
    }

    public static class NoAccountPay {
        public static BCError param(String code) {
            return new BCError("param", code, "");
        }

        public static BCError behavior(String code) {
            return new BCError("behavior", code, "");
        }

        public static BCError api(String code, String message, String request, String response) {
            return new BCError("api", code, message);
        }
    }
}
