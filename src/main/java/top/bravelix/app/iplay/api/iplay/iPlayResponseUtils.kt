package top.bravelix.app.iplay.api.iplay

object iPlayResponseUtils {
    /**
     * Throws iPlayServerException with the answer's code unless it is 200.
     */
    fun <T> validateResponse(response: iPlayResponse<T>) {
        if (response.code != 200) {
            throw iPlayServerException(response.code, response.message ?: "iPlay error ${response.code}")
        }
    }

    /**
     * The data of a successful answer; a success without data is an error too.
     */
    fun <T> unwrapResponse(response: iPlayResponse<T>): T {
        validateResponse(response)
        return response.data ?: throw iPlayGenericException("iPlay answer has no data")
    }
}
