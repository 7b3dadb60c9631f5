package com.ralvavan.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the files of an issue. Without a key the files are read as they are; once the reader has
 * given the key and stream cipher (getInstance(key, cipher)), the files go through that
 * cipher, decrypted as they are read.
 */
public class InputStreamFactory {

    private static InputStreamFactory instance = new InputStreamFactory(null, null);

    private final String key;

    private final String streamCipher;

    private InputStreamFactory(String key, String streamCipher) {
        this.key = key;
        this.streamCipher = streamCipher;
    }

    /**
     * @return the factory in use: plain until a key is given
     */
    public static synchronized InputStreamFactory getInstance() {
        return instance;
    }

    /**
     * Makes the files be read through the given cipher transformation (e.g. "AES/ECB/NoPadding")
     * with the given key.
     */
    public static synchronized InputStreamFactory getInstance(String key, String streamCipher) {
        instance = new InputStreamFactory(key, streamCipher);
        return instance;
    }

    /**
     * Forgets the key: the files are read as they are again.
     */
    public static synchronized void release() {
        instance = new InputStreamFactory(null, null);
    }

    /**
     * @return true when the files are read through a cipher
     */
    public boolean isZaveCrypted() {
        return key != null && streamCipher != null;
    }

    /**
     * @return the key the files are read with, null when they are plain
     */
    public String getKey() {
        return key;
    }

    public InputStream createInputStream(String path) throws IOException {
        return createInputStream(new File(path));
    }

    /**
     * @return a stream on the file, decrypting when the factory has a key
     */
    public InputStream createInputStream(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        if (!isZaveCrypted()) {
            return input;
        }
        try {
            Cipher cipher = Cipher.getInstance(streamCipher);
            String algorithm = streamCipher.split("/")[0];
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), algorithm));
            return new CipherInputStream(input, cipher);
        } catch (GeneralSecurityException e) {
            input.close();
            throw new IOException("Cannot set up the stream cipher " + streamCipher, e);
        }
    }

    /**
     * @return a plain stream on the file, never decrypted (for files stored in clear)
     */
    public InputStream createFileInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    /**
     * @return the whole decrypted content of the PDF file
     */
    public byte[] getPdfDecryptedData(String path) throws IOException {
        InputStream input = createInputStream(path);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * @return where the PDF starts in getPdfDecryptedData: the whole file is decrypted, so 0
     */
    public int getPdfOffsetCrypted(String path) {
        return 0;
    }
}
