// Stand-in for the core module's SdkInstance: the campaign server's address and a logger that prints.
package com.moengage.core.internal.model

/**
 * [baseUrl] is the campaign server's address, such as http://127.0.0.1:8080/, handed in by the
 * caller.
 */
class SdkInstance(val baseUrl: String) {
    val logger = Logger()
}

class Logger {

    /**
     * Prints the message, and the throwable's stack trace when there is one. [logLevel] is
     * printed beside the message.
     */
    fun log(logLevel: Int = 3, throwable: Throwable? = null, message: () -> String) {
        println("[$logLevel] ${message()}")
        throwable?.printStackTrace(System.out)
    }
}
