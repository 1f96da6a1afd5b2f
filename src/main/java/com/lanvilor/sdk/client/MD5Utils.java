/*
 * Hex encoding, symmetric string encryption and MD5 digests. encodeKey pads text with spaces to a
 * multiple of 16 characters, encrypts it with AES in CBC mode without padding, using the SIGN_SALT
 * bytes as both key and IV, and hex-encodes the result; decodeKey reverses those steps and trims
 * the spaces. The shared Cipher is created lazily and reused, so both methods are synchronized to
 * keep one thread's init and doFinal together. The MD5 helpers hash a file, a string or a salted
 * password, each as lowercase hex.
 */
package com.lanvilor.sdk.client;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Utils {
    private static byte[] SIGN_SALT = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static String KEY_CIPHER = "AES";
    private static final IvParameterSpec ivParameterSpec = new IvParameterSpec(SIGN_SALT);
    private static final SecretKeySpec secretKeySpec = new SecretKeySpec(SIGN_SALT, KEY_CIPHER);
    private static Cipher cipher = null;

    protected static String encodeHex(byte[] data){
        char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        final int len = data.length;
        final char[] out = new char[len << 1];

        for (int i = 0, j = 0; i < len; i++) {
            // Each byte becomes two lowercase hex digits, high nibble first; e.g. 0x3F gives '3'
            // then 'f'.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return String.valueOf(out);
    }

    protected static byte[] decodeHex(String data){
        final int len = data.length();
        // Expects an even-length string of hex digits; two characters fill each output byte, so
        // "3f" decodes to 0x3F.
        final byte[] results = new byte[len / 2];

        for (int i = 0, j = 0; i < len; j++) {
            results[j] = (byte) (Character.digit(data.charAt(i++), 16) << 4);
            // Adding the low nibble to the shifted high nibble gives the right bits even when the
            // byte is negative, since the two nibbles never overlap; e.g. "ff" gives -16 + 15 =
            // -1, which is 0xFF.
            results[j] +=  (byte)Character.digit(data.charAt(i++), 16);
        }
        return results;
    }

    public static String decodeHexKey(byte[] data){
        // Returns the lowercase hex text of data, exactly as encodeHex does.
        return encodeHex(data);
    }

    private static void checkCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Created on first use and kept for later calls; both callers hold the class lock, so it
        // is created only once.
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }
    }

    private static String padString(final String source) {
        final char paddingChar = ' ';
        final int size = 16;
        // Always appends between 1 and 16 spaces: length 20 gives x = 4 and 12 spaces for a total
        // of 32, while length 16 gets a further 16 spaces.
        int x = source.length() % size;
        int padLength = size - x;

        String result = source;
        for (int i = 0; i < padLength; i++) {
            result += paddingChar;
        }

        return result;
    }

    public synchronized static String decodeKey(String data, String defValue){
        if(!TextUtils.isEmpty(data)){
            try {
                checkCipher();
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                byte[] decrypted = cipher.doFinal(decodeHex(data));

                // trim strips the padding spaces, and with them any leading or trailing whitespace
                // the original text had.
                defValue = new String(decrypted).trim();
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
        return defValue;
    }

    public synchronized static String encodeKey(String data){
        if(!TextUtils.isEmpty(data)){
            try {
                checkCipher();
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
                byte[] encrypted = cipher.doFinal(padString(data).getBytes());
                return encodeHex(encrypted);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
        // Null or empty input, or any encryption failure, returns null.
        return null;
    }

    public static String getFileMD5(String file) throws IOException {
        String md5 = null;

        // A null or empty path returns null; a missing file throws FileNotFoundException from the
        // stream constructor.
        if(!TextUtils.isEmpty(file)){
            FileInputStream inputStream = new FileInputStream(file);
            byte[] dataMD5 = generateMD5(inputStream);
            md5 = new String(encodeHex(dataMD5));
        }

        return md5;
    }

    private static byte[] generateMD5(FileInputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }

        // If MD5 is unavailable the exception is swallowed and null is returned; IO errors are
        // rethrown, and the stream is closed in finally either way.
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            FileChannel channel = inputStream.getChannel();

            ByteBuffer buff = ByteBuffer.allocate(2048);
            Log.i("MD5Utils", "Started generating md5");
            long time1 = System.currentTimeMillis();
            // Streams the file through a 2048-byte buffer: flip exposes the bytes just read to the
            // digest, and clear readies the buffer for the next read.
            while (channel.read(buff) != -1) {
                buff.flip();
                md.update(buff);
                buff.clear();
            }
            Log.i("MD5Utils", "Finished generating md5");
            long time2 = System.currentTimeMillis();
            Log.i("MD5Utils", "Total time: " + (time2 - time1) / 1000.0);
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    public static String toMD5(String str)
    {
        String md5 = null;

        if(null != str)
        {
            // DigestUtils.md5 on a String hashes its UTF-8 bytes.
            byte[] dataMD5 = DigestUtils.md5(str);
            md5 = encodeHex(dataMD5);
        }

        return md5;
    }

    public static String getPasswordMD5(final String password)
    {
        // Values already prefixed with md5: are returned unchanged so hashing is not applied
        // twice, and null or empty values pass through; otherwise the result is md5: followed by
        // the hex MD5 of the hex salt text joined with the password.
        if (! TextUtils.isEmpty(password) && ! password.startsWith("md5:")) {
            return "md5:"+ toMD5(encodeHex(SIGN_SALT) + password);
        }

        return password;
    }
}
