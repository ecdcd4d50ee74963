/*
 * Checks the first-start move of a login kept in the older preferences file into the database,
 * with values encrypted by an RSA key from the in-memory AndroidKeyStore provider. Each setUp
 * installs the provider and generates the pair with a generator set up by KeyStoreHelper, so the
 * helper can find the private key under its alias. Tests then expect the older file emptied and
 * rows and login state written only when skip_auth is set.
 */
package com.velvetec.android.data

import android.content.Context
import android.util.Base64
import androidkeystore.AndroidKeyStoreProvider
import app.storage.KeyStoreHelper
import com.velvetec.android.await
import com.velvetec.android.resetDatabase
import java.security.Key
import java.security.KeyPairGenerator
import java.security.Security
import javax.crypto.Cipher
import model.Company
import model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegacyLoginTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The older preferences file; once the move has run, each test expects it to be empty.
     */
    private val legacy = context.getSharedPreferences("fgf_android_preferences", Context.MODE_PRIVATE)
    private lateinit var publicKey: Key

    @Before
    fun setUp() {
        resetDatabase()
        // addProvider does nothing when a provider of that name is already installed, so repeated
        // setUps keep the first. After withoutKeyStoreValuesGiveNull removes it, the next setUp
        // installs it again.
        Security.addProvider(AndroidKeyStoreProvider())
        // The pair is stored under the alias in KeyStoreHelper's spec; only the public half is
        // kept here, for encrypt.
        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        KeyStoreHelper(context).initKeyPairGenerator(generator)
        publicKey = generator.generateKeyPair().public
    }

    private fun encrypt(value: String, key: Key = publicKey): String {
        // RSA with PKCS#1 padding, then Base64 without line breaks, the form the helper is
        // expected to decrypt.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        return Base64.encodeToString(cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Reads current_state from the file LoginState writes; unset gives 0.
     */
    private fun loginState() =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).getInt("current_state", 0)

    @Test
    fun legacyLoginMovesIntoDatabaseOnFirstStart() {
        // skip_auth plus encrypted token, uuid, roles and engagement type form the stored login,
        // while name and avatar are plain text. commit writes them before getInstance starts the
        // move.
        legacy.edit().putString("skip_auth", "true").putString("token", encrypt("t0k"))
            .putString("uuid", encrypt("u1")).putString("roles", encrypt("[\"helper\"]"))
            .putString("helper_engagement_type", encrypt("casual"))
            .putString("full_name", "Ann Lee").putString("avatar_url", "https://care.example/ann.png").commit()
        val database = AppDatabase.getInstance(context)

        // The move runs off the main thread, so the test waits for both the user row and the
        // emptied legacy file.
        await { database.userDao().getUser() != null && legacy.all.isEmpty() }
        // Fields the legacy file lacks are expected as empty strings, not null, and roles decode
        // from JSON text into a list.
        val user = User("u1", "", "t0k", "", "Ann Lee", "https://care.example/ann.png", listOf("helper"), "casual")
        assertEquals(user, database.userDao().getUser())
        // The company row is expected with an empty uuid and name and empty settings, and the
        // login state is expected to be 3.
        val company = Company("", "", "https://care.example", "", "https://help.example", emptyMap())
        assertEquals(company, database.companyDao().getCompany())
        assertEquals(3, loginState())
    }

    @Test
    fun withoutSkipAuthNothingIsMoved() {
        // No skip_auth: the file is still expected to be emptied, but with no user or company row
        // and no login state written.
        legacy.edit().putString("token", encrypt("t0k")).putString("full_name", "Ann Lee").commit()
        val database = AppDatabase.getInstance(context)

        await { database.userDao().getUser() == null && legacy.all.isEmpty() }
        assertNull(database.companyDao().getCompany())
        assertEquals(0, loginState())
    }

    @Test
    fun valuesThatDoNotDecryptGiveNull() {
        // A pair from the default provider, whose private half the store does not hold, so
        // decryption must fail.
        val otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().public
        legacy.edit().putString("token", encrypt("t0k", otherKey)).commit()
        val helper = KeyStoreHelper(context)

        // A value that fails to decrypt gives null and is removed from the file; a key never
        // written also gives null.
        assertNull(helper.decryptValue("token"))
        assertNull(legacy.getString("token", null))
        assertNull(helper.decryptValue("uuid"))
    }

    @Test
    fun withoutKeyStoreValuesGiveNull() {
        legacy.edit().putString("token", encrypt("t0k")).commit()
        // With the provider gone, the helper cannot reach its key store, and the value is expected
        // as null.
        Security.removeProvider("AndroidKeyStore")

        assertNull(KeyStoreHelper(context).decryptValue("token"))
    }
}
