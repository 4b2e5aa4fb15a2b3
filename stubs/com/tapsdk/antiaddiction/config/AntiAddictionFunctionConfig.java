// Stand-in for the TapTap anti-addiction SDK's feature switches; the stand-in keeps them only.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {

    private AntiAddictionFunctionConfig() {
    }

    public static class Builder {
        public Builder enablePaymentLimit(boolean enable) {
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig();
        }
    }
}
