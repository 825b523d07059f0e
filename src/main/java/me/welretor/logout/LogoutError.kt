/*
 * Lists the kinds of logout failure, each with a numeric code and a short description that stay
 * private and are exposed only as formatted text.
 */
package me.welretor.logout

enum class LogoutError (private val code: Int, private val description: String) {

    API_ERROR(1, "API Error"),
    CONFIG_DATA_ERROR(2, "Event Configuration Download Error"),
    REFRESH_TOKEN_ERROR(3, "Refresh Token Error"),
    NO_USER_DATA_ERROR(4, "User Data Not Available"),
    SESSION_TIMEOUT_WITHOUT_PIN(5, "Session Timeout due to No PIN"),
    SESSION_TIMEOUT_INVALID_PIN(6, "Session Timeout due to Invalid PIN"),

    UNKNOWN(-1, "Unknown Logout Error");

    /**
     * Both this property and toString return buildMessage() without details.
     */
    val message: String
        get() = buildMessage()

    override fun toString(): String {
        return buildMessage()
    }

    /**
     * For example, REFRESH_TOKEN_ERROR with details "expired" gives three lines: "Error Code: 3",
     * then its description, then "Error Details: expired".
     */
    fun buildMessage(details: String? = null): String {
        val message = StringBuilder().apply {
            append("Error Code: $code")
            append("\nShort Desc: $description")
            if (details != null) {
                append("\nError Details: $details")
            }
        }

        return message.toString()
    }
}
