/*
 * Two exceptions, checked and runtime, whose message is their status code's name.
 */
package rpc

import plugin.firebase.StoreErrorCode

class CallFailure(val status: StoreErrorCode) : Exception(status.name)

class CallRuntimeFailure(val status: StoreErrorCode) : RuntimeException(status.name)
