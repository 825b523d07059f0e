/*
 * Describes a React extension to load: its URL, route, supported base versions and initial props.
 * getBundleUrl strips any '#' suffix before ReactUtils builds the bundle URL, which the view model
 * uses as its download key. getInitialProperties copies the props into a Bundle as string extras.
 */
package me.welretor.reactsdk.model

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import java.io.Serializable
import java.util.HashMap
import me.welretor.reactsdk.R
import me.welretor.reactsdk.ReactUtils
import org.apache.commons.lang3.StringUtils

data class ExtensionInfo(
        val name: String,
        val version: String,
        val baseVersions: Array<String>,
        val url: String,
        val routeUrl: String,
        val initProps: Map<String, String>
) : Serializable {

    fun getInitialProperties(): Bundle {
        val bundle = Bundle()
        // Each map entry becomes a string extra under the same key.
        for (key in initProps.keys) {
            bundle.putString(key, initProps[key])
        }
        return bundle
    }

    fun getBundleUrl(res: Resources): String {
        return ReactUtils.buildBundleUrl(res, StringUtils.substringBeforeLast(url, "#"))
    }

    // Arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExtensionInfo

        if (name != other.name) return false
        if (version != other.version) return false
        if (!baseVersions.contentEquals(other.baseVersions)) return false
        if (url != other.url) return false
        if (routeUrl != other.routeUrl) return false
        if (initProps != other.initProps) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + baseVersions.contentHashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + routeUrl.hashCode()
        result = 31 * result + initProps.hashCode()
        return result
    }

    companion object {
        /**
         * Builds a nameless extension for a bare URL. Its only base version is the app's own base
         * bundle version, so the view model's base-version check passes, and the URL also serves
         * as the route.
         */
        @JvmStatic
        fun fromUrl(context: Context, url: String): ExtensionInfo {
            return ExtensionInfo(
                    name = "",
                    version = "",
                    baseVersions = arrayOf(context.getString(R.string.react_plugin_base_bundle_version)),
                    url = url,
                    routeUrl = url,
                    initProps = HashMap()
            )
        }
    }
}
