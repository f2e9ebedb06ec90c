/*
 * Supplies the crypto for a hybrid packet: given AES and HMAC keys are each RSA-OAEP encrypted
 * with the server public key, the JSON body is AES-CTR encrypted, and an HmacSHA256 over the iv
 * and ciphertext fields is appended. buildEncryptedPacket chains encryptRsa, aesCtrEncrypt and
 * hmacSha256. decryptPacket splits on "$" and runs verifyPacketHmac first; only then does it call
 * decryptPayload, which unwraps the AES key with rsaDecryptWithPrivateKey and calls aesCtrDecrypt.
 * Both AES directions build their counter block with buildCtrIv, so key and iv must match on both
 * sides.
 */
package com.garlevel.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于金融信息的加解密方法。分别支持以下操作：
 * - RSA（OAEP）公钥加密与私钥解密。
 * - AES加解密：使用CTR模式，计数器块由传入的iv加上8字节计数器构成。
 * - HmacSHA256签名。
 * - buildEncryptedPacket / decryptPacket：组装与解析以$分隔的加密报文（解析时校验hmac签名）。
 */
public class PayCrypto {

    /**
     * 使用RSA进行公钥加密。
     *
     * @param data      需要加密的明文
     * @param publicKey 公钥的Base64字串。
     * @return 加密后的Base64字串
     */
    public static String encryptRsa(String data, String publicKey) throws java.io.UnsupportedEncodingException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        PublicKey pubKey = keyFactory.generatePublic(keySpec);

        // rsaDecryptWithPrivateKey uses the same transformation, so the two must change together.
        // OAEP with SHA-1 caps the plaintext at the key size in bytes minus 42, e.g. 214 bytes for
        // a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));

        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    /**
     * Any exception from unwrapping, decoding or decrypting is printed and null is returned.
     */
    public static String decryptPayload(String aesEncryptPayLoad, String aesKeyBase64, String ivBase64, String privateKey) {
        try {

            byte[] aesKey = rsaDecryptWithPrivateKey(aesKeyBase64, privateKey);

            byte[] iv = Base64.decode(ivBase64, Base64.NO_WRAP);

            return aesCtrDecrypt(aesEncryptPayLoad, aesKey, iv);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds "ue1_0_1$rsa(hmacKey)$rsa(aesKey)$base64(iv)$aesPayload$hmac" and returns null if any step
     * throws. The HMAC covers only the iv and payload fields joined by "$".
     */
    public static String buildEncryptedPacket(String orderJson, String serverKeyPublic, String hmacKey, String aesKey, String iv) {
        String encryptedPackage = null;
        try {
            String encryptedMacKey = encryptRsa(hmacKey, serverKeyPublic);//RSA加密后的hmacKey
            String encryptedAesKey = encryptRsa(aesKey, serverKeyPublic);//RSA加密后的aesKey

            // The iv is used raw by buildCtrIv, so iv.getBytes() must give 8 bytes to form the
            // 16-byte AES counter block. aesKey.getBytes() must give 16, 24 or 32 bytes.
            String encodedIv = Base64.encodeToString(iv.getBytes(), Base64.NO_WRAP);
            String aesEncryptedPayLoad = aesCtrEncrypt(orderJson.getBytes("UTF-8"), aesKey.getBytes(), iv.getBytes());

            //拼装整体加密信息
            encryptedPackage = "ue1_0_1$" + encryptedMacKey + "$" + encryptedAesKey + "$" + encodedIv + "$" + aesEncryptedPayLoad + "$";

            // Must match the string verifyPacketHmac rebuilds from fields 3 and 4, or every packet
            // fails verification.
            String forHmacStr = encodedIv + "$" + aesEncryptedPayLoad;

            //计算hmac签名
            byte[] hmacCode = hmacSha256(forHmacStr.getBytes(), hmacKey.getBytes());
            String hmacCodeStr = Base64.encodeToString(hmacCode, Base64.NO_WRAP);

            encryptedPackage += hmacCodeStr;

        } catch (Exception e) {
            e.printStackTrace();
            encryptedPackage = null;
        }

        return encryptedPackage;
    }

    public static String aesCtrDecrypt(String payload, byte[] baseKey, byte[] iv) throws java.io.UnsupportedEncodingException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(baseKey, "AES");

        // CTR with NoPadding keeps the ciphertext length equal to the plaintext length and has no
        // padding check, so a wrong key or iv gives wrong text rather than an exception.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

        cipher.init(Cipher.DECRYPT_MODE, key, buildCtrIv(iv));
        byte[] decodedData = Base64.decode(payload, Base64.NO_WRAP);

        byte[] rawBytes = cipher.doFinal(decodedData);

        return new String(rawBytes, "UTF-8");
    }

    public static String aesCtrEncrypt(byte[] buffer, byte[] baseKey, byte[] iv) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(baseKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, key, buildCtrIv(iv));

        byte[] encodedData = cipher.doFinal(buffer);

        return Base64.encodeToString(encodedData, Base64.NO_WRAP);
    }

    /**
     * Appends an 8-byte counter of value 1 to the iv. An 8-byte iv 11..18 gives 11 12 13 14 15 16
     * 17 18 00 00 00 00 00 00 00 01, which the cipher increments for each further 16-byte block.
     * Any iv length other than 8 gives a block that AES/CTR rejects at init.
     */
    private static IvParameterSpec buildCtrIv(byte[] iv) {
        byte[] counter = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
        byte[] ivCounter = new byte[iv.length + counter.length];

        for (int i = 0; i < iv.length; i++) {
            ivCounter[i] = iv[i];
        }

        for (int i = 0; i < counter.length; i++) {
            ivCounter[iv.length + i] = counter[i];
        }

        IvParameterSpec ivSpec = new IvParameterSpec(ivCounter);

        return ivSpec;
    }

    /**
     * Returns the raw 32-byte tag; buildEncryptedPacket Base64-encodes it, while verifyPacketHmac
     * compares raw bytes.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = Mac.getInstance(signingKey.getAlgorithm());

        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(data);

        return rawHmac;
    }

    /**
     * Counterpart of encryptRsa: the key is Base64 PKCS#8, and the raw plaintext is returned so it
     * can serve directly as an AES or HMAC key.
     */
    public static byte[] rsaDecryptWithPrivateKey(String base64Data, String privateKey) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(privateKey, Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        PrivateKey privKey = keyFactory.generatePrivate(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privKey);

        return cipher.doFinal(Base64.decode(base64Data, Base64.NO_WRAP));
    }

    public static String decryptPacket(String encryptedPacket, String privateKey) {

        // 报文以$分隔，首段为版本ue1_0_1，先用第2段的hmacKey校验第6段的签名，再取第3~5段分别作为加密的AES密钥、iv和密文
        String[] splits = encryptedPacket.split("\\$");

        // Base64 never contains "$", so the fields split cleanly. split also drops trailing empty
        // strings, so a packet with an empty HMAC field yields five parts and fails the length
        // check.
        if (!verifyPacketHmac(splits, privateKey)) {
            return null;
        }

        String encryptedAesKey = splits[2];
        String ivBase64 = splits[3];
        String aesEncryptPayLoad = splits[4];

        return decryptPayload(aesEncryptPayLoad, encryptedAesKey, ivBase64, privateKey);
    }

    /**
     * Unwraps the HMAC key from field 1, recomputes the tag over field 3 + "$" + field 4 and
     * compares it with the decoded field 5. Fields past the sixth are ignored, and any exception
     * gives false.
     */
    private static boolean verifyPacketHmac(String[] splits, String privateKey) {
        if (splits.length < 6) {
            return false;
        }

        try {
            byte[] hmacKey = rsaDecryptWithPrivateKey(splits[1], privateKey);
            String forHmacStr = splits[3] + "$" + splits[4];
            byte[] expected = hmacSha256(forHmacStr.getBytes(), hmacKey);
            byte[] actual = Base64.decode(splits[5], Base64.NO_WRAP);

            // True only for equal lengths and bytes, so a truncated tag fails.
            return MessageDigest.isEqual(expected, actual);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
