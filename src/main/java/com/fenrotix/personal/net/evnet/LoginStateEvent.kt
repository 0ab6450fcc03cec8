package com.fenrotix.personal.net.evnet

/**
 * Posted on EventBus when the session changes: type "1" means logged in (open the main screen),
 * anything else means logged out (open the login screen).
 */
class LoginStateEvent {
    var type: String = "0"
}
