/*
 * Carries the code of a failed server reply with its message.
 */
package com.ralreza.prototype.exception

class ResponseException(val code: Int, msg: String?) : Exception(msg)
