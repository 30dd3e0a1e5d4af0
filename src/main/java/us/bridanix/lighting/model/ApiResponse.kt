/*
 * Wraps an HTTP-style status code and an optional payload.
 */
package us.bridanix.lighting.model

data class ApiResponse<out T>(val code: Int?, val data: T? = null) {

    fun isSuccess(): Boolean {
        // Success means a non-null code from 200 to 299; 300 and null both count as errors.
        return code != null && code in SUCCESS_MIN until SUCCESS_MAX
    }

    fun isError(): Boolean {
        return !isSuccess()
    }

    companion object {
        const val SUCCESS_MIN = 200
        const val SUCCESS_MAX = 300
        const val ERROR = 404
    }
}
