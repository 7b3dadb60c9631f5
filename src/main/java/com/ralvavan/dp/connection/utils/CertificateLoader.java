/*
 * Loads portal data from a certificate file, or from a resource bundled with this class when no
 * path is given, and decrypts byte arrays with an AES key that the native DPConnect library
 * supplies. loadCertificate opens a stream through openCertificateStream, parses it with
 * CertificateParser and decodes the resulting fields. A missing stream or an empty parse result
 * ends in CertificateNotFoundException. decryptToString and crypt form a separate path that builds
 * a 32-byte key and runs a single AES pass.
 */
package com.ralvavan.dp.connection.utils;

import android.content.Context;

import com.ralvavan.dp.connection.certificate.CertificateParser;
import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.model.portal.PortalData;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is used to load a certificate from a file
 *
 */
public final class CertificateLoader {

    /*********************************************************************************************
     * CONSTRUCTOR
     *********************************************************************************************/

    private CertificateLoader() {

    }

    /*********************************************************************************************
     * PUBLIC METHODS
     *********************************************************************************************/

    /**
     * Load the certificate from the path.
     * If pCertificatePath is null, the certificat.aveapp bundled as a resource is loaded instead.
     *
     * @param pContext         The context
     * @param pCertificatePath The path of the certificate, can be null
     * @return an instance of {@link PortalData}
     * @throws CertificateNotFoundException if the certificate can't be found or parsed
     */
    public static PortalData loadCertificate(Context pContext, String pCertificatePath) {

        // A null stream covers three cases: the file is absent, the file couldn't be opened, or
        // the bundled resource came back null. All three fall through to the exception at the end.
        InputStream certificateStream = openCertificateStream(pContext, pCertificatePath);
        PortalData certificate;

        if (certificateStream != null) {

            final CertificateParser parser = new CertificateParser();
            parser.parse(certificateStream);
            // A null certificate from the parser is handled the same way as a missing stream.
            certificate = parser.getCertificate();

            if (certificate != null) {

                // The fields are decoded here, once, before the certificate is returned, so every
                // caller receives a decoded instance.
                certificate.decodeFields();

                return certificate;
            }
        }

        // The message names the bundled resource when no path was given, and the requested path
        // otherwise.
        if (pCertificatePath == null) {
            throw new CertificateNotFoundException("Can't find file : certificat.aveapp in package \"com/ralvavan/dp/connection/resources/certificat.aveapp\", please download the certificate file from www.certificates.example");
        } else {
            throw new CertificateNotFoundException("Can't find file : " + pCertificatePath + ", please download the certificate file from www.certificates.example");
        }

    }

    /*********************************************************************************************
     * UTILS METHODS
     *********************************************************************************************/

    private static InputStream openCertificateStream(Context pContext, String pCertificatePathOrNull) {

        if (pCertificatePathOrNull != null) {
            File certificateFile = new File(pCertificatePathOrNull);

            // A missing file returns null instead of throwing. A FileNotFoundException from an
            // existing file, for example one that can't be read, is printed and also ends in null.
            if (certificateFile.exists()) {
                try {
                    return new FileInputStream(certificateFile);
                } catch (FileNotFoundException fileNotFoundException) {
                    fileNotFoundException.printStackTrace();
                }
            }

            return null;

        } else {
            // With no path, the bytes come from the classpath resource, looked up relative to this
            // class through ResourceUtils.
            return ResourceUtils.getInputStream(pContext, CertificateLoader.class, "com/ralvavan/dp/connection/resources/certificat.aveapp");
        }

    }

    /**
     * Decrypts the data with the AES key provided by the native library.
     */
    public static String decryptToString(byte[] pEncryptedData) {
        // The buffer is fixed at 32 bytes, which makes this an AES-256 key. strcpy is given
        // key.length as the limit for copying the native key's bytes.
        byte[] key = new byte[32];
        StringUtils.strcpy(key, DPConnect.nGetCCKey().getBytes(), key.length);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, 0, key.length, "AES");
        byte[] decryptedData = crypt(Cipher.DECRYPT_MODE, pEncryptedData, secretKeySpec);
        // String.trim removes every character at or below a space, so NUL bytes left at the end of
        // the last 16-byte block are removed along with whitespace.
        return decryptedData == null ? null : new String(decryptedData).trim();
    }

    private static byte[] crypt(int pOpmode, byte[] pData, SecretKey pKey) {
        try {
            // ECB with NoPadding only accepts input whose length is a multiple of 16 bytes. Any
            // other length, or any failure in getInstance, init or doFinal, is caught and returns
            // null.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(pOpmode, pKey);
            return cipher.doFinal(pData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
