// Replacement for RollingTextView's CharOrderStrategy: how a RollingTextView moves from old to new characters.
package com.yy.mobile.rollingtextview.strategy;

public interface CharOrderStrategy {
}
