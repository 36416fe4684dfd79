package fax.app.dropbox

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.v2.DbxClientV2

/** Holds the Dropbox client built from the OAuth access token the app stored after sign-in (a new token, after
 *  another sign-in, gets a new client). */
object DropboxClientFactory {
    private var client: DbxClientV2? = null
    private var token: String? = null

    @JvmStatic
    fun init(accessToken: String) {
        // A client is rebuilt only for a new token, so repeated init calls with the same token
        // keep the existing client.
        if (client == null || accessToken != token) {
            val config = DbxRequestConfig.newBuilder("fax-app").build()
            client = DbxClientV2(config, accessToken)
            token = accessToken
        }
    }

    @JvmStatic
    fun getClient(): DbxClientV2 {
        // init must run first. FilesActivity catches this exception and closes.
        return client ?: throw IllegalStateException("Client not initialized.")
    }
}
