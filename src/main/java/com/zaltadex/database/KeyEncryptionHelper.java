package com.zaltadex.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.zaltadex.cds.backwardscompatibility.Base64Wrapper;
import com.zaltadex.database.dto.Track;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the DRM keys of rented tracks encrypted in the track table's key column under the rental
 * database key, the password given to init or rekey. A stored value is the Base64 (NO_WRAP) form
 * of a random 12-byte IV followed by the AES/GCM ciphertext and 128-bit tag of the DRM key's UTF-8
 * bytes; the AES-256 key is the SHA-256 digest of the password's UTF-8 bytes. Without a password
 * no DRM key can be stored or read.
 */
public class KeyEncryptionHelper {

    private static final String sTag = "KeyEncryptionHelper";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static final SecureRandom sRandom = new SecureRandom();

    private static SecretKey sKey;

    /**
     * The database whose keys rekey re-encrypts, handed on by LwmDatabaseAdapter.open().
     */
    private static LwmMediaOrmLiteDbHelper sDbHelper;

    /**
     * Makes password the rental database key for reading and storing DRM keys.
     */
    public static synchronized void init(String password) {
        sKey = deriveKey(password);
    }

    static synchronized void attach(LwmMediaOrmLiteDbHelper dbHelper) {
        sDbHelper = dbHelper;
    }

    /**
     * Re-encrypts every stored DRM key from the current password to newPassword in one
     * transaction, then makes newPassword current. With no current password there is nothing
     * readable to carry over and newPassword simply becomes current. If the transaction fails,
     * the current password stays.
     */
    public static synchronized void rekey(String newPassword) {
        final SecretKey newKey = deriveKey(newPassword);
        if (sKey != null && sDbHelper != null) {
            final SecretKey oldKey = sKey;
            try {
                final Dao<Track, Integer> trackDao = sDbHelper.getTrackDao();
                TransactionManager.callInTransaction(sDbHelper.getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        GenericRawResults<String[]> rows = trackDao.queryRaw(
                                "SELECT _id, `key` FROM track WHERE `key` IS NOT NULL");
                        List<String[]> keys = new ArrayList<String[]>(rows.getResults());
                        rows.close();
                        for (String[] row : keys) {
                            String plain;
                            try {
                                plain = decrypt(oldKey, row[1]);
                            } catch (IllegalStateException e) {
                                Log.w(sTag, "Track " + row[0] + " has a key not readable with the current password");
                                continue;
                            }
                            trackDao.updateRaw("UPDATE track SET `key` = ? WHERE _id = ?", encrypt(newKey, plain), row[0]);
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                Log.e(sTag, "Rekeying the stored DRM keys failed", e);
                return;
            }
        }
        sKey = newKey;
    }

    /**
     * The stored form of a DRM key under the current password; null stays null.
     */
    public static synchronized String encrypt(String plainKey) {
        return plainKey == null ? null : encrypt(currentKey(), plainKey);
    }

    /**
     * The DRM key from its stored form; null stays null. Throws IllegalStateException when there
     * is no password or the value was not stored under the current one.
     */
    public static synchronized String decrypt(String storedKey) {
        return storedKey == null ? null : decrypt(currentKey(), storedKey);
    }

    private static SecretKey currentKey() {
        if (sKey == null) {
            throw new IllegalStateException("No rental database key");
        }
        return sKey;
    }

    private static SecretKey deriveKey(String password) {
        if (password == null) {
            throw new IllegalArgumentException("The rental database key must not be null");
        }
        try {
            return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(SecretKey key, String plainKey) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            sRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plainKey.getBytes(UTF8));
            byte[] stored = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            return Base64Wrapper.encodeToString(stored, Base64Wrapper.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(SecretKey key, String storedKey) {
        try {
            byte[] stored = Base64Wrapper.decode(storedKey, Base64Wrapper.NO_WRAP);
            if (stored.length <= IV_LENGTH) {
                throw new IllegalStateException("Stored DRM key is malformed");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
            return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Stored DRM key is not readable with the rental database key", e);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Stored DRM key is malformed", e);
        }
    }
}
