package model

/**
 * The signed-in company, one row of the companies table. settings holds the company's options.
 */
data class Company(
    @JvmField val uuid: String,
    @JvmField val name: String?,
    @JvmField val baseUrl: String?,
    @JvmField val logoUrl: String?,
    @JvmField val supportUrl: String?,
    @JvmField val settings: Map<String, Boolean>?
) {
    /** The company's web address for path: baseUrl and path joined by one "/". */
    fun buildUrl(path: String): String = "${baseUrl.orEmpty().trimEnd('/')}/${path.trimStart('/')}"
}
