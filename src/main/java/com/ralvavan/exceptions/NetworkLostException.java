package com.ralvavan.exceptions;

import java.io.IOException;

/**
 * Exception for networks
 */
public class NetworkLostException extends IOException
{

}
