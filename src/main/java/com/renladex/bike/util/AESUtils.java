/*
 * Converts between hex strings and raw bytes and runs AES in ECB mode without padding over them.
 * The string encrypt and decrypt decode both key and data from hex with toByte, call the
 * byte-array overloads, and hex-encode the result with toHex, so callers pass and receive hex
 * text. Errors inside the string methods are printed and swallowed instead of thrown.
 */
package com.renladex.bike.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */
public class AESUtils {

    private static final String AES = "AES";
    /**
     * Without padding, every input to doFinal must be a multiple of 16 bytes (32 hex characters),
     * and the key must be 16, 24 or 32 bytes, or the cipher throws.
     */
    private static final String CPHER = "AES/ECB/NOPadding";
    public static final String TAG = "AESUtils";

    /**
     * 加密
     *
     * @param seed 密匙
     * @param msg 明文
     * @return 密文
     */
    public static String encrypt(String seed, String msg) {
        // On any failure ecn stays null and toHex(null) returns an empty string, whereas decrypt
        // reports failure as null.
        byte[] ecn = null;
        try {
            ecn = encrypt(toByte(seed), toByte(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toHex(ecn);
    }

    /**
     * 解密
     *
     * @param seed 密匙
     * @param msg 密文
     * @return 明文
     */
    public static String decrypt(String seed, String msg) {
        try {
            return toHex(decrypt(toByte(seed), toByte(msg)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        final KeyGenerator kgen = KeyGenerator.getInstance(AES);
        final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128, sr);//128   16
        final SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        final Cipher cipher = Cipher.getInstance(CPHER);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new SecureRandom());
        return cipher.doFinal(clear);
    }

    public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        final Cipher cipher = Cipher.getInstance(CPHER);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new SecureRandom());
        return cipher.doFinal(encrypted);
    }

    /**
     * Treats each character as one decimal digit, so only 0-9 is accepted: "12" becomes bytes {1,
     * 2} and then "0102"; any other character throws NumberFormatException.
     */
    public static String toHex(String txt){
        final byte[] bytes = new byte[txt.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Byte.parseByte(txt.substring(i, i+1));
        }
        return toHex(bytes);
    }
    public static String fromHex(String hex){
        return new String(toByte(hex));
    }
    public static byte[] toByte(String hexString){
        // Reads the string two characters at a time, so an odd trailing character is dropped;
        // "0aFF" yields {0x0A, (byte) 0xFF}, where 255 narrows to -1.
        int len = hexString.length()/2;
        final byte[] result = new byte[len];
        for (int i=0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2*i,2*i+2),16).byteValue();
        }
        return result;
    }
    /** 将字节数组转化为String类型的数据
     * @param b
     *            字节数组
     * @return String 字节数组转换为含有n字节的16进制字符串
     * */
    public static String toHex(byte[] b) {
        if (b == null) {
            return "";
        }
        final StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            appendHex(buf, b[i]);
        }
        return buf.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift removes sign extension: for byte -1 (0xFF), b >> 4 is -1 and &
        // 0x0f gives 15, so both digits print as F.
        sb.append("0123456789ABCDEF".charAt(b >> 4 & 0x0f)).append(
                "0123456789ABCDEF".charAt(b & 0x0f));
    }
}
