package net.dratenex.echo.crypto

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * An exported archive is Base64 of a random salt, a nonce and the AES-GCM sealed JSON, under a key
 * that PBKDF2 derives from the password and the salt.
 */
object ArchiveCrypto {
    private const val HEAD = 28

    fun encrypt(json: String, password: String): String {
        val head = ByteArray(HEAD).also { SecureRandom().nextBytes(it) }
        return Base64.getEncoder().encodeToString(head + cipher(Cipher.ENCRYPT_MODE, password, head).doFinal(json.toByteArray()))
    }

    // A wrong password and a damaged file are reported alike.
    fun decrypt(text: String, password: String): String = try {
        val bytes = Base64.getDecoder().decode(text.trim())
        String(cipher(Cipher.DECRYPT_MODE, password, bytes).doFinal(bytes, HEAD, bytes.size - HEAD))
    } catch (exception: Exception) {
        error("הסיסמה שגויה או שהקובץ פגום")
    }

    // The head is 16 bytes of salt, then 12 of nonce.
    private fun cipher(mode: Int, password: String, head: ByteArray): Cipher {
        val spec = PBEKeySpec(password.toCharArray(), head.copyOf(16), 210_000, 256)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, head, 16, 12)) }
    }
}
