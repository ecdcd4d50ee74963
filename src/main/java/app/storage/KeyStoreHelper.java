/*
 * Reads, removes and decrypts string entries kept in one private SharedPreferences file, using an
 * RSA key pair held in the Android key store under the alias fgf_key. decryptValue reads and
 * Base64-decodes the stored text, then loads the key pair, or creates one through
 * initKeyPairGenerator when the alias is absent. It picks OAEP or PKCS#1 padding depending on
 * whether the private key sits in secure hardware, and returns the decrypted text with its ends
 * trimmed. Caught failures return null, and failures in cipher setup or decryption also delete the
 * stored entry.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyInfo;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class KeyStoreHelper {
    /**
     * Opens the preferences file in every method and builds the key spec in initKeyPairGenerator.
     */
    public final Context context;

    public KeyStoreHelper(Context context) {
        this.context = context;
    }

    // Returns the raw stored value.
    public final String readPreference(String key) {
        // A missing key reads as null.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("fgf_android_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public final void removePreference(String key) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("fgf_android_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read already sees the key gone.
        editor.remove(key);
        editor.apply();
    }

    public final String decryptValue(String key) {
        PrivateKey privateKey;
        PublicKey publicKey;
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("fgf_android_preferences", Context.MODE_PRIVATE);
        byte[] encryptedText;
        try {
            // Any exception from reading or decoding the stored text returns null before the key
            // store is touched.
            encryptedText = Base64.decode(sharedPreferences.getString(key, null), Base64.DEFAULT);
            // These assignments make both keys definitely assigned. If the key-store block below
            // exits through its catch, privateKey stays null.
            publicKey = null;
            privateKey = null;
        } catch (Exception e) {
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore has to be loaded, with a null parameter, before getKey or
            // getCertificate can be called.
            keyStore.load(null);
            // getKey returns null when no entry has this alias, which sends control to the
            // generation branch.
            privateKey = (PrivateKey) keyStore.getKey("fgf_key", null);
            if (privateKey != null) {
                try {
                    publicKey = keyStore.getCertificate("fgf_key").getPublicKey();
                } catch (KeyStoreException e) {
                    publicKey = null;
                }
            } else {
                try {
                    // The spec stores the new pair under fgf_key, so later calls find it through
                    // getKey.
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    initKeyPairGenerator(generator);
                    KeyPair keyPair = generator.generateKeyPair();
                    privateKey = keyPair.getPrivate();
                    publicKey = keyPair.getPublic();
                } catch (Exception e) {
                    // If initialization or generation throws, privateKey is still null from
                    // getKey, so the method returns null at the check below.
                    publicKey = null;
                }
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException e) {
            // key store unavailable: the keys stay unset
        }

        if (privateKey == null) {
            // No key could be read or made, so nothing can be decrypted.
            return null;
        }
        // The pair only carries the private key forward; the public key, which may be null here,
        // plays no part in decryption.
        KeyPair pair = new KeyPair(publicKey, privateKey);
        boolean secureHardware = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(pair.getPrivate().getAlgorithm(), "AndroidKeyStore");
            // KeyInfo is how the key store reports whether the private key lives in secure
            // hardware.
            KeyInfo keyInfo = keyFactory.getKeySpec(pair.getPrivate(), KeyInfo.class);
            secureHardware = keyInfo.isInsideSecureHardware();
        } catch (NoSuchAlgorithmException e) {
            // treated as not hardware backed
        } catch (NoSuchProviderException e) {
            // treated as not hardware backed
        } catch (InvalidKeySpecException e) {
            // treated as not hardware backed
        }

        try {
            Cipher cipher;
            // secureHardware stays false when getKeySpec failed, so that case uses PKCS#1 padding.
            if (secureHardware) {
                cipher = Cipher.getInstance("RSA/NONE/OAEPPadding");
            } else {
                cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            }

            try {
                cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
                try {
                    // A wrong key or padding mismatch surfaces here as BadPaddingException.
                    byte[] decryptedText = cipher.doFinal(encryptedText);
                    String plainText = new String(decryptedText, java.nio.charset.StandardCharsets.UTF_8);

                    // strip leading and trailing characters up to and including the space
                    int first = 0;
                    // Example: " ab\n" gives first 1 and last 2, returning "ab". For "  ", first
                    // reaches 2 past last 1, returning "". An empty string skips the loop and
                    // returns "".
                    int last = plainText.length() - 1;
                    boolean firstNonWhiteSpaceFound = false;
                    while (first <= last) {
                        // Until a non-whitespace character is found at the front, the front index
                        // is tested; after that, the back index is.
                        boolean whiteSpace = plainText.charAt(firstNonWhiteSpaceFound ? last : first) <= ' ';
                        if (firstNonWhiteSpaceFound) {
                            if (!whiteSpace) {
                                break;
                            }
                            last--;
                        } else if (!whiteSpace) {
                            firstNonWhiteSpaceFound = true;
                        } else {
                            first++;
                        }
                    }
                    return plainText.subSequence(first, last + 1).toString();
                } catch (IllegalBlockSizeException | BadPaddingException e) {
                    // The entry that failed to decrypt is deleted, so later reads find nothing
                    // stored under this key.
                    removePreference(key);
                    return null;
                }
            } catch (InvalidKeyException e) {
                removePreference(key);
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            removePreference(key);
            return null;
        } catch (NoSuchPaddingException e) {
            removePreference(key);
            return null;
        }
    }

    public final void initKeyPairGenerator(KeyPairGenerator generator) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // The certificate runs ten years from now.
        end.add(Calendar.YEAR, 10);
        // The alias must match the fgf_key used with getKey and getCertificate. The serial number
        // is 1 and the subject is an empty X500 name.
        KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(this.context).setAlias("fgf_key").setSerialNumber(BigInteger.ONE).setSubject(new X500Principal("")).setStartDate(start.getTime()).setEndDate(end.getTime());
        try {
            // An exception from initialize is not passed to the caller; decryptValue's catch
            // around generateKeyPair handles what follows.
            generator.initialize(builder.build());
        } catch (InvalidAlgorithmParameterException e) {
        } catch (IllegalArgumentException e2) {
        }

    }
}
