/*
 * Wraps a Moshi adapter for string-to-boolean maps and one for string lists, turning each into
 * JSON text and back; null passes through unchanged.
 */
package converters

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Converts the companies' settings and the users' roles to and from JSON text; null stays null.
 */
class JsonConverters {
    private val moshi = Moshi.Builder().build()
    /**
     * A type argument must be the boxed java.lang.Boolean, which javaObjectType gives, not the
     * primitive boolean.
     */
    private val mapAdapter = moshi.adapter<Map<String, Boolean>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType)
    )
    private val listAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java)
    )

    fun fromMap(value: Map<String, Boolean>?): String? = value?.let(mapAdapter::toJson)

    fun toMap(value: String?): Map<String, Boolean>? = value?.let(mapAdapter::fromJson)

    /**
     * For example, roles helper and admin become the text ["helper","admin"]. toList reads that
     * text back into an equal list.
     */
    fun fromList(value: List<String>?): String? = value?.let(listAdapter::toJson)

    fun toList(value: String?): List<String>? = value?.let(listAdapter::fromJson)
}
