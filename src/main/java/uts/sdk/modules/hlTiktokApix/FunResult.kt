/*
 * Result object passed to the module's callbacks, carrying a payload, a numeric code and a
 * message, all set at construction.
 */
package uts.sdk.modules.hlTiktokApix

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class FunResult : UTSObject {
    @JsonNotNull
    open var data: Any
    @JsonNotNull
    open var code: Number
    @JsonNotNull
    open var msg: String
    constructor(data: Any, code: Number, msg: String) : super() {
        this.data = data
        this.code = code
        this.msg = msg
    }
}
