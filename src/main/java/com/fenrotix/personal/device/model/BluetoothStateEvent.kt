package com.fenrotix.personal.device.model

/**
 * A wristband SDK callback passed on over EventBus: the SDK's flag as state (20 connected,
 * 19 disconnected, 21 timed out, ...) and the object it came with.
 */
class BluetoothStateEvent {
    var state: Int = 0
    var obj: Any? = null
}
