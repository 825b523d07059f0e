/*
 * Holds one extension's name, version, supported base versions and URL, read through Gson's
 * serialized names, and turns it into the React SDK's ExtensionInfo for a given route and initial
 * properties. Equality and hashing cover all four fields.
 */
package me.welretor.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import me.welretor.reactsdk.model.ExtensionInfo
import org.apache.commons.lang3.StringUtils

data class Extension(
        @SerializedName("Name")
        var name: String,
        @SerializedName("Version")
        var version: String,
        @SerializedName("BaseVersions")
        var baseVersions: Array<String>,
        @SerializedName("Url")
        var url: String
) : Serializable {

        // Arrays are compared and hashed by content
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // Comparing runtime classes rejects null and any object of a different class,
                // including subclasses.
                if (javaClass != other?.javaClass) return false

                other as Extension

                if (name != other.name) return false
                if (version != other.version) return false
                if (!baseVersions.contentEquals(other.baseVersions)) return false
                if (url != other.url) return false

                return true
        }

        override fun hashCode(): Int {
                var result = name.hashCode()
                result = 31 * result + version.hashCode()
                result = 31 * result + baseVersions.contentHashCode()
                result = 31 * result + url.hashCode()
                return result
        }

        /**
         * Any '#' suffix is cut from the URL, since substringBeforeLast keeps only the text before
         * the last '#'. For example, "a/b.js#x" becomes "a/b.js", and a URL with no '#' is kept
         * whole.
         */
        fun toReactExtension(routeUrl: String, initProps: Map<String, String>): ExtensionInfo {
                return ExtensionInfo(
                        name = name,
                        version = version,
                        baseVersions = baseVersions,
                        url = StringUtils.substringBeforeLast(url, "#"),
                        routeUrl = routeUrl,
                        initProps = initProps
                )
        }
}
