/*
 * Converts objects to FST byte arrays and back through one shared static configuration. A null
 * input gives a null result. Serialization failures are printed and also return null, so callers
 * cannot tell a failure apart from a null input. Bytes should be read back with this same
 * configuration, since it holds the class registrations used when writing.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.zave.ZavePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * Utility class to serialize/deserialize some object using FST.
 */
public class ObjectSerializer
{
    static private FSTConfiguration configuration;
    /**
     * Runs once when the class loads, so ZavePart is registered before any serialize or
     * deserialize call uses the configuration.
     */
    static
    {
        configuration = FSTConfiguration.createDefaultConfiguration();
        configuration.registerClass(ZavePart.class);
    }

    public static byte[] serialize(Object file)
    {
        return serialize(file, Object.class);
    }

    /**
     * fileClass is passed to FST as the expected type. The overload without it passes
     * Object.class.
     */
    public static byte[] serialize(Object file, Class fileClass)
    {
        byte[] fileBuffer = null;

        if (file != null)
        {
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            FSTObjectOutput objectOutput = configuration.getObjectOutput(out);

            try
            {
                objectOutput.writeObject(file, fileClass);
                // The bytes are copied only after flush, because data can still sit in FST's
                // output buffer until then.
                objectOutput.flush();

                fileBuffer = out.toByteArray();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                FileUtils2.closeQuietly(out);
            }
        }

        return fileBuffer;
    }

    public static Object deserialize(byte[] inputBuffer)
    {
        return deserialize(inputBuffer, Object.class);
    }

    /**
     * Catches every Exception, so corrupt bytes or an unreadable class give null, just as a null
     * buffer does.
     */
    public static Object deserialize(byte[] inputBuffer, Class fileClass)
    {
        Object result = null;

        if (inputBuffer != null)
        {
            ByteArrayInputStream in = new ByteArrayInputStream(inputBuffer);
            FSTObjectInput objectInput = configuration.getObjectInput(in);

            try
            {
                result = objectInput.readObject(fileClass);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                FileUtils2.closeQuietly(in);
            }
        }

        return result;
    }
}
