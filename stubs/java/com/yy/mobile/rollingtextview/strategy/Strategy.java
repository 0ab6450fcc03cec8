// Replacement for RollingTextView's Strategy: the NoAnimation strategy this app uses.
package com.yy.mobile.rollingtextview.strategy;

public final class Strategy {

    public static CharOrderStrategy NoAnimation() {
        return new CharOrderStrategy() {
        };
    }
}
