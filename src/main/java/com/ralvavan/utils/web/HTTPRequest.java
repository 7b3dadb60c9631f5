package com.ralvavan.utils.web;

import android.net.Uri;

import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.web.AsyncHTTPRequest.HTTPRequestMethodType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Effectue une requête http
 * 
 */
public class HTTPRequest {

    // Le temps limite d'une requête
    public static final int REQUEST_TIME_OUT = 8000;

    // Les différentes erreur que peut lever la requête
    public static final int NO_ERROR = 0;
    /**
     * Failure codes are negative so they never equal NO_ERROR. ERROR_UNKNOW means a response
     * status other than 200.
     */
    public static final int ERROR_UNKNOW = -1;
    public static final int ERROR_PARAMETER_POST = -2;
    public static final int ERROR_MALFORMED_URL = -3;
    public static final int ERROR_OPEN_CONNECTION = -4;
    public static final int ERROR_CONNECTION = -5;
    public static final int ERROR_TIMEOUT = -6;

    // L'Url de la requête
    protected String _url;
    // Les paramètres de la requête
    protected Map<String, ? extends Object> _args;
    // Le type de la requête
    protected HTTPRequestMethodType _methodType;
    // La réponse de la requête
    protected String _responseString;
    // La connexion établie en cours
    protected HttpURLConnection _connection;
    // L'indicateur de succes et l'erreur si il y a
    protected boolean _isSuccess;
    protected int _error;
    private HostnameVerifier _hostnameVerifier;
    /***************** CONSTRUCTOR **********************************************************************/
    /**
     * Constructeur par défaut : une requête en GET
     * 
     * @param url
     */
    public HTTPRequest(String url) {
	_url = url;
	_methodType = HTTPRequestMethodType.GET;
	init();
    }

    /**
     * Une requête http, définie par une url, un type de requête et des paramètres
     * 
     * @param url
     * @param methodType
     * @param args
     */
    public HTTPRequest(String url, HTTPRequestMethodType methodType, Map<String, ? extends Object> args) {
	_url = url;
	_methodType = methodType;
	_args = args;
	init();
    }

    /***************** METHODS **********************************************************************/
    /**
     * Initialise les valeurs qui seront retournée par la requête
     */
    public void init() {
	// Clears the results of any earlier run; the URL, method and arguments are kept.
	_responseString = null;
	_connection = null;
	_isSuccess = false;
	_error = NO_ERROR;
	_requestData = "";
	if (_args == null) {
	    // An empty map keeps the POST body loop from dereferencing null.
	    _args = new HashMap();
	}
    }

    /**
     * Applies only to HTTPS URLs and must be set before connect, which opens a new connection on
     * each call.
     */
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier){
    	_hostnameVerifier = hostnameVerifier;
    }
    
   
    /**
     * Lance la requête
     */
    public void connect() {
	_isSuccess = false;
	_error = NO_ERROR;

	// Initialisation de la requête http
	initHttpConnection();
	// A POST body that failed to write also stops here, before any response is read.
	if (_error != NO_ERROR)
	    return;

	// Connection
	InputStream inputStream = null;
	try {
	    _responseCode = _connection.getResponseCode();
	    if (_methodType == HTTPRequestMethodType.GET) {
		// For GET the stream is opened before the status check, so a 4xx or 5xx status makes it
		// throw and ends as ERROR_CONNECTION rather than ERROR_UNKNOW.
		inputStream = _connection.getInputStream();
	    }

	    // Only 200 counts as success; other 2xx codes such as 204 set ERROR_UNKNOW.
	    if (_responseCode == HttpURLConnection.HTTP_OK) {
		if (_methodType == HTTPRequestMethodType.POST) {
		    inputStream = _connection.getInputStream();
		}

		_responseString = getStringFromStream(new BufferedInputStream(inputStream));
		_isSuccess = true;
	    } else {
		_error = ERROR_UNKNOW;
	    }
	} catch (SocketTimeoutException e) {
	    _error = ERROR_TIMEOUT;
	    e.printStackTrace();
	} catch (IOException e) {
	    _error = ERROR_CONNECTION;
	    e.printStackTrace();
	} catch (Exception e) {
	    _error = ERROR_CONNECTION;
	    e.printStackTrace();
	} finally {
	    // Runs on every path. _connection is non-null here because initHttpConnection reported no
	    // error.
	    _connection.disconnect();
	    FileUtils2.closeQuietly(inputStream);
	}
    }

    /**
     * Initialise une connexion http selon le type de requête et ses paramètres
     */
    protected void initHttpConnection() {
	try {
	    URL urlObj = new URL(_url);
	    _connection = (HttpURLConnection) urlObj.openConnection();
	    if(_hostnameVerifier!=null && _connection instanceof HttpsURLConnection){
	    	((HttpsURLConnection)_connection).setHostnameVerifier(_hostnameVerifier);
	    }
	    // Both the connect phase and reading the response are limited, each to 8000 ms.
	    _connection.setConnectTimeout(REQUEST_TIME_OUT);
	    _connection.setReadTimeout(REQUEST_TIME_OUT);

	    if (_methodType == HTTPRequestMethodType.POST) {
		_connection.setRequestMethod("POST");
		_connection.setDoOutput(true);

		OutputStream os = null;
		try {
		    os = _connection.getOutputStream();
		    StringBuilder sb = new StringBuilder();
		    for (String key : _args.keySet()) {
			Object value = _args.get(key);
			if (value != null) {
			    if (value instanceof List) {
				for (String s : (List<String>) value) {
				    // List values repeat the key with an encoded "[]" suffix; for example, {"ids":
				    // ["1","2"]} gives "&ids%5B%5D=1&ids%5B%5D=2". Every pair starts with "&", the
				    // first included, and null values are skipped.
				    sb.append("&").append(key).append("%5B%5D").append("=").append(Uri.encode(s));
				}
			    } else {
				sb.append("&").append(key).append("=").append(Uri.encode(String.valueOf(value)));
			    }
			}
		    }
		    // Kept so getRequestData can return the body that was sent. It stays "" for GET.
		    _requestData = sb.toString();
		    os.write(sb.toString().getBytes());
		} catch (SocketTimeoutException e) {
		    _error = ERROR_TIMEOUT;
		    e.printStackTrace();
		} catch (IOException e) {
		    _error = ERROR_PARAMETER_POST;
		    e.printStackTrace();
		} finally {
		    if (os != null) {
			try {
			    os.flush();
			    os.close();
			} catch (Exception e) {
			    // A failure on flush or close replaces any earlier error code with
			    // ERROR_PARAMETER_POST.
			    _error = ERROR_PARAMETER_POST;
			    e.printStackTrace();
			}
		    }
		}
	    } else {
		_connection.setRequestMethod("GET");
	    }

	} catch (MalformedURLException e) {
	    _error = ERROR_MALFORMED_URL;
	    e.printStackTrace();
	} catch (IOException e) {
	    _error = ERROR_OPEN_CONNECTION;
	    e.printStackTrace();
	} catch (Exception e) {
	    _error = ERROR_OPEN_CONNECTION;
	    e.printStackTrace();
	}
    }

    /**
     * Retourne un boolean qui précise si le test de connection s'est déroulé correctement
     * 
     * @return true si tout c'est bien déroulé
     *         false sinon
     */
    public boolean isSuccess() {
	return _isSuccess;
    }

    /**
     * Retourne l'erreur en cas d'échec de la requête
     * 
     * @return L'erreur selon le statut défini par la classe
     */
    public int getError() {
	return _error;
    }

    /**
     * Retourne la chaine de caractère contenue dans l'{@link InputStream}
     * 
     * @param is
     * @return
     */
    private static String getStringFromStream(InputStream is) throws IOException {
	if (is != null) {
	    // The body is always decoded as UTF-8, whatever charset the response declares; a null
	    // stream gives null.
	    return IOUtils.toString(is, "UTF-8");
	}
	return null;
    }

    /**
     * Holds 0 until a status is read. Neither init nor connect resets it, so a later failed call
     * can still show an older code.
     */
    private int _responseCode;
    private String _requestData;

    /**
     * Retourne la réponse de la requête
     * @return
     */
    public String getResponseResult() {
	return _responseString;
    }
    
    public String getRequestData() {
	return _requestData;
    }
    
    /**
     * Retourne l'url de la requête
     * @return
     */
    public String getURL() {
	return _url;
    }
    
    /**
     * Retourne le type de la requête
     * @return
     */
    public String getMethod() {
		// Any method type other than GET and POST is reported as "POST".
		String method = "POST";
		switch(_methodType) {
	    	case GET:
				method = "GET";
				break;
	    	case POST:
				method = "POST";
				break;
			default:
				break;
		}
		return method;
    }

    /**
     * Retourne la connexion établie en cours
     * @return
     */
    public HttpURLConnection getURLConnection() {
	return _connection;
    }

    public int getHttpResponseCode() {
	return _responseCode;
    }
}
