package app.media

/**
 * A failed API call: [code] is the HTTP status (or -1/0 for local failures), [businessCode] the
 * server's `code` field, and [transport] marks failures of the transport rather than the server's
 * business answer.
 */
class ApiException(
    val code: Int,
    val businessCode: Int,
    override val message: String,
    val transport: Boolean = false,
) : Exception(message) {
    /**
     * code fills both fields, so ApiException(401, "x") has businessCode 401.
     */
    constructor(code: Int, message: String, transport: Boolean = false) : this(code, code, message, transport)
}
