/*
 * Sends the app's HTTP requests to its backend and turns the replies into result objects. Every
 * request except sendTransportHttpRequest reads the shared static token and, when it is set, adds
 * it as a bearer Authorization header, so setToken must run before calls that need it. JSON calls
 * go through HttpURLConnection, mostly with 15-second connect and read timeouts. Replies are
 * either parsed by Jackson into a map inside a ResponseData, or handed to ResourceProvider parsers
 * and wrapped in a ResponseHolder. Multipart uploads use Apache HttpClient, and chat files are
 * sealed with libsodium before upload. Large comment objects are first written to temporary files,
 * then posted, and the fixed temp names are deleted.
 */
package com.cyrotia.utils.hotels;

import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonWriter;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.TransferFile;

import history.PushHistory;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;

import chat.Constants;
import chat.ChatMessageData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import logging.Logger2;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.junit.Assert;

/**
 * All members are static, so the token, the temp file names and the comments folder are shared by
 * every caller in the process.
 */
public class HttpRequestHelper {

    private static final String                      TAG                        = "HttpRequestHelper";
    /**
     * Fixed names for the temporary upload files. Because the names never vary, each upload
     * overwrites the previous temp file of the same kind. deleteTempMediaAndPhotoFiles removes
     * files by these same four names.
     */
    private static final String DEFAULT_FILE_PHOTO_NAME            = "photoForHttpFile.jpg";
    private static final String DEFAULT_FILE_MEDIA_NAME            = "mediaForHttpFile.mp4";
    private static final String DEFAULT_FILE_ZIP_NAME              = "zipForHttpFile.zip";
    private static final String                      DEFAULT_FILE_JSON_NAME     = "jsonForHttpFile.json";

    /**
     * Evaluated once, when the class loads, from AppState.getStoragePath(), so a later change of
     * storage path is not picked up. It ends with a separator, so callers append only a base name.
     */
    private static final String COMMENTS_FOLDER                   = AppState.getStoragePath() + File.separator + "comments" + File.separator;
    /**
     * Bearer token read by each request method at call time. A null value means requests go out
     * with no Authorization header.
     */
    private static       String                      token                      = null;

    public static String getToken() {
        return token;
    }

    /**
     * Performs a blocking GET and returns a ResponseData whose code starts at 500. A failure
     * before the server answers therefore still reports 500. The body is the JSON reply parsed
     * into a map. Exceptions are only logged, and the partly filled ResponseData is returned.
     */
    public static ResponseData sendGetRequest(String urlRequest) {
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        ResponseData responseData = null;
        try {
            responseData = new ResponseData();
            responseData.setCode(500);
            // Lifts the StrictMode restrictions for the current thread so that the network call is
            // allowed even on the main thread. The relaxed policy stays in force for that thread
            // after this method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(urlRequest);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            // getResponseCode is what actually sends the request. For a status of 400 or more,
            // getInputStream below throws. The real code is kept, but the body stays unset.
            responseData.setCode(urlConnection.getResponseCode());
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops the line breaks, so a multi-line reply is joined into one string.
            // This does not affect JSON, whose breaks are only whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // An empty reply leaves the body null instead of calling Jackson, which would throw on
            // empty input.
            if (stringBuilder.length() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                String stringResponse = stringBuilder.toString();
                // The reply must be a JSON object at the top level. An array or a bare value makes
                // readValue throw, and the ResponseData keeps its code with no body.
                Map<String,Object> body = objectMapper.readValue(stringResponse, new TypeReference<Map<String,Object>>(){});
                responseData.setBody(body);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseData;
    }

    /**
     * Same request and parsing as sendGetRequest, but without relaxing StrictMode, so it must be
     * called off the main thread. On the main thread Android raises NetworkOnMainThreadException,
     * which ends up logged, and the result keeps code 500.
     */
    public static ResponseData sendGetRequestInOwnThread(String urlRequest) {
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        ResponseData responseData = null;
        try {
            responseData = new ResponseData();
            responseData.setCode(500);
            URL url = new URL(urlRequest);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            responseData.setCode(urlConnection.getResponseCode());
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                String stringResponse = stringBuilder.toString();
                Map<String,Object> body = objectMapper.readValue(stringResponse, new TypeReference<Map<String,Object>>(){});
                responseData.setBody(body);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseData;
    }

    /**
     * Serializes dataBox with Gson and POSTs it as JSON. The response code and the parsed map body
     * are stored in the returned ResponseData.
     */
    public static ResponseData sendPostRequest(String urlRequest, Object dataBox) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        ResponseData responseData = null;
        try {
            // Gson runs before the ResponseData is created. If serialization throws, the method
            // returns null rather than a result with code 500.
            String jsonString = new Gson().toJson(dataBox);
            responseData = new ResponseData();
            responseData.setCode(500);
            URL url = new URL(urlRequest);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            // The length is counted with getBytes() in the platform default charset, the same
            // encoding the write below uses.
            urlConnection.addRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A chunk length of 0 asks HttpURLConnection to use its default chunk size.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            outputStream = urlConnection.getOutputStream();
            outputStream.write(jsonString.getBytes());
            outputStream.flush();
            // Reading the code only after the flush makes sure the whole body has been handed to
            // the connection before the reply is awaited.
            responseData.setCode(urlConnection.getResponseCode());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                String stringResponse = stringBuilder.toString();
                Map<String,Object> body = objectMapper.readValue(stringResponse, new TypeReference<Map<String,Object>>(){});
                responseData.setBody(body);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseData;
    }

    /**
     * Replaces the token used by every later request. Passing null makes requests go out without
     * an Authorization header.
     */
    public static void setToken(String token) {
        HttpRequestHelper.token = token;
    }

    /**
     * Shortcut that always sends the request as a POST.
     */
    public static <T> ResponseHolder<T> sendHttpRequest(String url, Object object, Class<T> tClass) {
        return sendHttpRequest(url, object, tClass, true);
    }

    /**
     * Sends object to url and parses the reply into tClass via ResourceProvider.parseJson. A
     * status of 300 or more returns a ResponseHolder built from the status code as text. Any
     * exception, or a parse failure, returns null. With post false a GET is sent and jsonData is
     * built but never written.
     */
    public static <T> ResponseHolder<T> sendHttpRequest(String url, Object object, Class<T> tClass, boolean post) {
        String jsonData = new Gson().toJson(object);
        // For these two endpoints the object's own toString() is sent instead of the Gson output.
        // The caller must pass an object whose text is the wire body, such as a ready JSON string.
        // Gson would quote and escape a String, turning {"a":1} into "{\"a\":1}".
        if(url.contains("updateDeviceCode") || url.contains("searchpartners")){
            jsonData = object.toString();
        }
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        ResponseHolder<T> responseHolder = null;
        InputStream is = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // The method and output settings must be applied before the connection opens. That
            // happens at getOutputStream or getResponseCode below.
            if (post) {
                urlConnection.setRequestMethod("POST");
                urlConnection.addRequestProperty("Content-Length", String.valueOf(jsonData.getBytes().length));
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);
            } else {
                urlConnection.setRequestMethod("GET");
            }
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            // Headers are still added before any call that connects, so the token reaches both the
            // POST and the GET path.
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            if (post) {
                os = urlConnection.getOutputStream();
                os.write(jsonData.getBytes());
                os.flush();
            }
            // Any 3xx, 4xx or 5xx status returns early; for example, a 404 gives a holder built
            // from "404". The finally block still disconnects and closes the streams.
            if (urlConnection.getResponseCode() >= 300) {
                Logger2.warn(TAG, "Exception!!! server.resp.code:" + urlConnection.getResponseCode() + " server.resp.message:" + urlConnection.getResponseMessage());
                return new ResponseHolder<T>(urlConnection.getResponseCode() + "");
            } else {
                is = urlConnection.getInputStream();
                try {
                    // A parse failure is only logged and leaves responseHolder null. Callers
                    // therefore see null both for transport errors and for bad JSON.
                    responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseJson(is, tClass));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }
        }
        return responseHolder;
    }

    /**
     * POSTs an already serialized jsonData string and parses the reply into tClass. The status and
     * null rules are the same as sendHttpRequest, except that a 3xx–5xx status is not logged.
     */
    public static <T> ResponseHolder<T> sendHttpRequestForContact(String url, String jsonData, Class<T> tClass, boolean getMessageOnly) {
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        ResponseHolder<T> responseHolder = null;
        InputStream is = null;
        try {
            URL completeUrl = new URL(url);
            // StrictMode is relaxed only when getMessageOnly is true, letting that call run on the
            // main thread. Otherwise the caller must already be on a worker thread.
            if (getMessageOnly) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy
                        .Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            urlConnection = (HttpURLConnection) completeUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Length", String.valueOf(jsonData.getBytes().length));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            os = urlConnection.getOutputStream();
            os.write(jsonData.getBytes());
            os.flush();

            if (urlConnection.getResponseCode() >= 300) {
                return new ResponseHolder<T>(urlConnection.getResponseCode() + "");
            } else {
                is = urlConnection.getInputStream();
                try {
                    responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseJson(is, tClass));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
                // The stream is closed inside the try on the success path. Parse errors are caught
                // just above, so this close still runs after a failed parse.
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseHolder;
    }

    /**
     * POSTs a prepared JSON string and parses the reply with parseHistoryNotificationJson. A
     * status of 300 or more is logged and returned as a code-only holder. Other failures return
     * null.
     */
    public static ResponseHolder<PushHistory> sendHttpRequestForPushHistory(String urlString, String jsonData) {
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        ResponseHolder<PushHistory> responseHolder = null;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Length", String.valueOf(jsonData.getBytes().length));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            os = urlConnection.getOutputStream();
            os.write(jsonData.getBytes());
            os.flush();

            if (urlConnection.getResponseCode() >= 300) {
                Logger2.warn(TAG, "server.resp.code:" + urlConnection.getResponseCode() + " server.resp.message:" + urlConnection.getResponseMessage());
                return new ResponseHolder<PushHistory>(urlConnection.getResponseCode() + "");
            } else {
                is = urlConnection.getInputStream();
                try {
                    responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseHistoryNotificationJson(is));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseHolder;
    }

    /**
     * Uploads a comment's media file together with the DataBox as JSON in one multipart POST to a
     * fixed endpoint. It returns null for any status other than 200 and for any exception. On
     * success the returned ResponseData carries only the parsed body; its code is never set here.
     */
    public static ResponseData sendPostRequestWithMultipart(DataBox dataBox, String filePath) {
        AbstractHttpClient httpClient = null;
        BufferedReader bufferedReader = null;
        ResponseData responseData = null;
        try {
            String jsonDataBox = new Gson().toJson(dataBox);
            responseData = new ResponseData();
            // The type of the first object's comment picks the file. For filePath "abc", a photo
            // uses COMMENTS_FOLDER + "abc-tablet.jpg", and every other type uses "abc.mp4". A
            // DataBox with no objects or no comment throws here, which returns null.
            String fileToUpload = (dataBox.getObjects().get(0).getComment().getType().equals(Comment.TYPE.photo)) ? COMMENTS_FOLDER + filePath + "-tablet.jpg" : COMMENTS_FOLDER + filePath + ".mp4";
            final File uploadFile = new File(fileToUpload); //path to audio or video or photo

            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both the connect timeout and the socket read timeout are 15000 ms, matching the
            // HttpURLConnection calls elsewhere in this class.
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            // The target is fixed, so the caller has no way to choose the upload URL.
            HttpPost httpPost = new HttpPost("https://tours.example/rest/media/putanyfile");
            httpPost.addHeader("Accept", "application/json");
            if (token != null)
                httpPost.addHeader("Authorization", "Bearer " + token);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setCharset(MIME.UTF8_CHARSET);
            // The text part carries the whole DataBox JSON under the field name
            // dataBoxAsJsonString. The media bytes follow as the part named file.
            multipartEntityBuilder.addPart("dataBoxAsJsonString", new StringBody(jsonDataBox, ContentType.TEXT_PLAIN));
            // The file is read from disk only when the entity is written during execute. A missing
            // file fails at that point, and the method returns null.
            multipartEntityBuilder.addBinaryBody("file", uploadFile, ContentType.MULTIPART_FORM_DATA, uploadFile.getName());

            httpPost.setEntity(multipartEntityBuilder.build());

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; even another 2xx status such as 201 returns
            // null.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                String stringResponse = stringBuilder.toString();
                Map<String, Object> body = objectMapper.readValue(stringResponse, new TypeReference<Map<String, Object>>() {
                });
                responseData.setBody(body);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            return null;
        } finally {
            // Shutting down the connection manager releases the client's connections on every
            // exit, including the early null returns.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseData;
    }

    // Fallback after an SSL failure: retries the upload through a single-connection client
    private static ResponseData sendPostRequestWithMultipart2(ChatMessageData chatMessage) {

        ResponseData responseHolder = null;
        // The sealed copy sits next to the plain file with a ciphered_ prefix; for example,
        // voice.m4a becomes ciphered_voice.m4a. finally deletes it whatever the outcome.
        String newFile = Constants.CHAT_DIR + File.separator + "ciphered_" + chatMessage.fileName;
        Box.Native lazySodium = AGApplication.lazySodium;
        DefaultHttpClient httpClient = null;
        AbstractHttpClient httpsClient = null;
        try {
            responseHolder = new ResponseData();
            File flatFile = new File(Constants.CHAT_DIR + File.separator + chatMessage.fileName);
            byte[] fileBytes;
            try (RandomAccessFile f = new RandomAccessFile(flatFile, "r")) {
                // The length is cast to int, and the whole file is held in memory as one array.
                fileBytes = new byte[(int) f.length()];
                f.readFully(fileBytes);
            }
            // A libsodium sealed box adds SEALBYTES of overhead, an ephemeral public key plus a
            // MAC, so 1000 plain bytes become 1048. The recipient key is the chat room's extra
            // field, decoded from Base64 without line wrapping.
            long overhead = Box.SEALBYTES;
            byte[] ciphertext = new byte[(int) (fileBytes.length + overhead)];
            // Encrypt the file as a sealed box for the chat room's public key
            Assert.assertTrue(lazySodium.cryptoBoxSeal(
                    ciphertext,
                    fileBytes,
                    fileBytes.length,
                    Base64.decode(ChatDB.getInstance().getChatRoomById(chatMessage.remoteId).extra, Base64.NO_WRAP)
            ));
            // Reached only when sealing succeeded. A false result from cryptoBoxSeal makes
            // Assert.assertTrue throw AssertionError, an Error caught below, so nothing is written
            // or uploaded.
            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                fos.write(ciphertext);
            }

            File uploadFile = new File(newFile);

            // This client only carries the timeout and protocol parameters. Its params are handed
            // to the single-connection client that performs the request, and both are shut down in
            // finally.
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            // Builds its own scheme registry: plain sockets for http on port 80, and the default
            // SSL socket factory with browser-compatible hostname checking for https on port 443.
            X509HostnameVerifier x509HostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            SchemeRegistry registry = new SchemeRegistry();
            org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(x509HostnameVerifier);
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, 443));
            // SingleClientConnManager holds one connection at a time, which is enough for the
            // single POST made here.
            SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
            httpsClient = new DefaultHttpClient(mgr, httpClient.getParams());

            String baser = "https://tours.example/rest";
            HttpPost httpPost;
            // chatMessage.text becomes a path segment, followed by the chat profile id when one is
            // set. With text "room7" and profile "p1", the path ends /chat/upload/room7/p1.
            if (AppPreferences.instance.getChatProfileId() != null) {
                httpPost = new HttpPost(baser + "/chat/upload/" + chatMessage.text + "/" + AppPreferences.instance.getChatProfileId());
            } else httpPost = new HttpPost(baser + "/chat/upload/" + chatMessage.text);
            httpPost.addHeader("Accept", "application/json");
            if (token != null)
                httpPost.addHeader("Authorization", "Bearer " + token);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setCharset(MIME.UTF8_CHARSET);
            // Only the sealed file is sent; unlike the DataBox upload, there is no JSON part.
            multipartEntityBuilder.addBinaryBody("file", uploadFile, ContentType.MULTIPART_FORM_DATA, uploadFile.getName());

            httpPost.setEntity(multipartEntityBuilder.build());

            // There is no SSLException handler here, so a second SSL failure goes to the generic
            // catch and returns null.
            HttpResponse httpResponse = httpsClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Success returns the empty ResponseData created at the start, because the response
            // body is never read.
            if (statusCode != HttpStatus.SC_OK) {
                Logger2.warn(TAG, "Exception!!! Bad response code: " + statusCode);
                return null;
            }

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            return null;
        } catch (Error e) {
            Logger2.error(TAG, "Exception!!!", e);
            return null;
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
            if (httpsClient != null)
                httpsClient.getConnectionManager().shutdown();
            // Runs on every exit, so the sealed copy never outlives the call.
            new File(newFile).delete();
        }
        return responseHolder;
    }

    /**
     * Seals a chat file for the chat room's public key and uploads it as multipart. A non-200
     * status, an exception or an Error returns null. An SSLException hands the whole job to
     * sendPostRequestWithMultipart2. On success it returns an empty ResponseData, because the
     * reply body is not read.
     */
    public static ResponseData sendPostRequestWithMultipart(ChatMessageData chatMessage) {

        ResponseData responseHolder = null;
        String newFile = Constants.CHAT_DIR + File.separator + "ciphered_" + chatMessage.fileName;
        Box.Native lazySodium = AGApplication.lazySodium;
        AbstractHttpClient httpClient = null;
        try {
            responseHolder = new ResponseData();
            File flatFile = new File(Constants.CHAT_DIR + File.separator + chatMessage.fileName);
            byte[] fileBytes;
            try (RandomAccessFile f = new RandomAccessFile(flatFile, "r")) {
                // The whole file is read into one array sized from its length, cast to int.
                fileBytes = new byte[(int) f.length()];
                f.readFully(fileBytes);
            }
            long overhead = Box.SEALBYTES;
            byte[] ciphertext = new byte[(int) (fileBytes.length + overhead)];
            // Encrypt the file as a sealed box for the chat room's public key
            Assert.assertTrue(lazySodium.cryptoBoxSeal(
                    ciphertext,
                    fileBytes,
                    fileBytes.length,
                    Base64.decode(ChatDB.getInstance().getChatRoomById(chatMessage.remoteId).extra, Base64.NO_WRAP)
            ));
            // Only reached after a successful seal; a failed seal throws AssertionError, which the
            // Error catch below turns into null.
            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                fos.write(ciphertext);
            }

            File uploadFile = new File(newFile);

            // Timeouts and HTTP/1.1 are set through the client's params. They apply to every
            // request this client executes.
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpPost httpPost;
            // With a chat profile id the URL gets a second segment after chatMessage.text; without
            // one it ends at the text.
            if (AppPreferences.instance.getChatProfileId() != null) {
                httpPost = new HttpPost("https://tours.example/rest/chat/upload/" + chatMessage.text + "/" + AppPreferences.instance.getChatProfileId());
            } else httpPost = new HttpPost("https://tours.example/rest/chat/upload/" + chatMessage.text);
            httpPost.addHeader("Accept", "application/json");
            if (token != null)
                httpPost.addHeader("Authorization", "Bearer " + token);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setCharset(MIME.UTF8_CHARSET);
            multipartEntityBuilder.addBinaryBody("file", uploadFile, ContentType.MULTIPART_FORM_DATA, uploadFile.getName());

            httpPost.setEntity(multipartEntityBuilder.build());

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200 is logged and returns null.
            if (statusCode != HttpStatus.SC_OK) {
                Logger2.warn(TAG, "Exception!!! Bad response code: " + statusCode);
                return null;
            }

        } catch (SSLException e) {
            // An SSLException from execute repeats the whole seal-and-upload through the fallback
            // client. The fallback's result, null on failure, becomes this method's return value.
            responseHolder = sendPostRequestWithMultipart2(chatMessage);
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            return null;
        } catch (Error e) {
            // Catches AssertionError from a failed seal and other Errors, so they end as a null
            // return instead of propagating.
            Logger2.error(TAG, "Exception!!!", e);
            return null;
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
            // By now the fallback may already have deleted this same path; File.delete then just
            // returns false.
            new File(newFile).delete();
        }
        return responseHolder;
    }

    /**
     * GETs url with no token, content type or timeouts, so it waits as long as the platform
     * defaults allow. The reply is parsed with Gson straight into tClass. A status of 300 or more
     * returns a code-only holder, and other failures return null.
     */
    public static <T> ResponseHolder<T> sendTransportHttpRequest(String url, Class<T> tClass) {
        HttpURLConnection urlConnection = null;
        ResponseHolder<T> responseHolder = null;

        InputStream is = null;
        try {
            URL completeUrl = new URL(url);
            urlConnection = (HttpURLConnection) completeUrl.openConnection();
            urlConnection.setRequestMethod("GET");

            if (urlConnection.getResponseCode() >= 300) {
                Logger2.warn(TAG, "server.resp.code:" + urlConnection.getResponseCode() + " server.resp.message:" + urlConnection.getResponseMessage());
                return new ResponseHolder<T>(urlConnection.getResponseCode() + "");
            } else {
                is = urlConnection.getInputStream();
                try {
                    InputStreamReader is_rdr = new InputStreamReader(is);

                    Gson gson = new GsonBuilder().create();
                    Object result1 = gson.fromJson(is_rdr, tClass);
                    // Primitives.wrap maps a primitive class such as int.class to Integer.class so
                    // the cast succeeds; any other class is returned unchanged. An empty reply
                    // makes Gson return null, giving a holder around null.
                    responseHolder = new ResponseHolder<>(Primitives.wrap(tClass).cast(result1));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();

        }
        return responseHolder;
    }

    /**
     * GETs urlRequest and returns the raw reply text. The result is null for an empty body or any
     * exception, including a status of 400 or more, where getInputStream throws.
     */
    public static String checkEntryWasUploadedRequest(String urlRequest) {
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        String serverResponse = null;
        try {
            URL url = new URL(urlRequest);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() > 0) {
                serverResponse = stringBuilder.toString();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return serverResponse;
    }

    /**
     * POSTs a prepared JSON string and parses the reply with parseCitiesJson. The status and null
     * rules are the same as sendHttpRequestForPushHistory.
     */
    public static ResponseHolder<CitiesContainer> sendHttpRequestForCities(String url, String jsonData) {
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        ResponseHolder<CitiesContainer> responseHolder = null;
        InputStream is = null;
        try {
            URL completeUrl = new URL(url);
            urlConnection = (HttpURLConnection) completeUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Length", String.valueOf(jsonData.getBytes().length));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            os = urlConnection.getOutputStream();
            os.write(jsonData.getBytes());
            os.flush();

            if (urlConnection.getResponseCode() >= 300) {
                Logger2.warn(TAG, "Exception!!! server.resp.code:" + urlConnection.getResponseCode() + " server.resp.message:" + urlConnection.getResponseMessage());
                return new ResponseHolder<CitiesContainer>(urlConnection.getResponseCode() + "");
            } else {
                is = urlConnection.getInputStream();
                try {
                    responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseCitiesJson(is));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseHolder;
    }

    /**
     * Writes the whole DataBox as JSON into a temp file in external storage and returns that file.
     * It returns null when there are no objects, the first object or its comment is null, or the
     * write fails.
     */
    private static File transformViaFile(DataBox dataBox) throws IOException {
        if (dataBox.getObjects() != null && !dataBox.getObjects().isEmpty()) {
            ObjBox objBox = dataBox.getObjects().get(0);
            if (objBox == null) {
                return null;
            }
            Comment comment = objBox.getComment();
            if (comment == null) {
                return null;
            }
            Comment.TYPE type = comment.getType();
            // Only a photo selects the photo name; audio, video and any other type share the media
            // name. For example, an audio comment is written to mediaForHttpFile.mp4, and its
            // content is JSON whatever the extension.
            String fileName = type.equals(Comment.TYPE.photo) ? DEFAULT_FILE_PHOTO_NAME : DEFAULT_FILE_MEDIA_NAME;

            File file = null;
            FileOutputStream fileOutputStream = null;
            JsonWriter writer = null;
            try {
                file = new File(Environment.getExternalStorageDirectory(), fileName);
                fileOutputStream = new FileOutputStream(file);
                writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(fileOutputStream)));
                // Gson streams the JSON into the file through the writer instead of building the
                // whole string in memory first.
                new Gson().toJson(dataBox, DataBox.class, writer);
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
                // A failed write returns null, which sendPostRequestWithLargeObjectViaFile turns
                // into a null result.
                file = null;
            } finally {
                if (writer != null) {
                    writer.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
            return file;
        }
        return null;
    }

    /**
     * Writes the first comment's media files and a JSON copy of the DataBox, then zips them
     * together. It returns the zip, or null on missing input or any failure.
     */
    private static File transformViaZipFile(DataBox dataBox) throws IOException {
        if (dataBox == null) {
            return null;
        }
        List<ObjBox> objBoxes = dataBox.getObjects();
        if (objBoxes == null || objBoxes.isEmpty()) {
            return null;
        }
        ObjBox objBox = objBoxes.get(0);
        if (objBox == null) {
            return null;
        }
        Comment comment = objBox.getComment();
        if (comment == null) {
            return null;
        }

        Comment.TYPE commentType = comment.getType();
        File zipFileToSend = null;

        File filesFolder = new File(AppState.getStoragePath());
        List<String> appComment = new ArrayList<>();

        JsonWriter writer = null;
        FileOutputStream fileOutputStream = null;
        try {
            Map<FileTarget, TransferFile> files = null;
            // Only audio, video and photo have a file map. Any other type leaves files null, so
            // the zip then holds just the JSON entry.
            if (commentType.equals(Comment.TYPE.audio)) {
                files = comment.getAudio().getFiles();
            } else if (commentType.equals(Comment.TYPE.video)) {
                files = comment.getVideo().getFiles();
            } else if (commentType.equals(Comment.TYPE.photo)) {
                files = comment.getPhoto().getFiles();
            }
            if (files != null) {
                for (Map.Entry<FileTarget, TransferFile> fileEntry : files.entrySet()) {
                    TransferFile transferFile = fileEntry.getValue();
                    final String fileNameForZip = transferFile.getName();
                    // Each TransferFile's bytes are written under its own name. A name that fails
                    // is logged and left out of the zip rather than stopping the upload.
                    boolean isSuccessful = GeneralUtils.writeBytesToFile(fileNameForZip, transferFile.getData());
                    if (!isSuccessful) {
                        Logger2.warn(TAG, "Preparation of the file " + fileNameForZip +
                                " for transferring was unsuccessful!");
                    } else {
                        appComment.add(fileNameForZip);
                    }
                }
            }

            // The JSON copy goes to the storage path root under the fixed JSON name.
            File file = new File(filesFolder, DEFAULT_FILE_JSON_NAME);
            fileOutputStream = new FileOutputStream(file);
            writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(fileOutputStream)));
            Gson gson = new Gson();
            // Removing the objects before serializing keeps the media bytes out of the JSON, since
            // they travel as separate zip entries. This changes the caller's DataBox, which has no
            // objects afterwards.
            dataBox.setObjects(null);
            gson.toJson(dataBox, DataBox.class, writer);
            // The writer is only closed in finally, after zipFiles has already read the file.
            // Without this flush, buffered JSON could be missing from the zip.
            writer.flush();

            appComment.add(DEFAULT_FILE_JSON_NAME);

            GeneralUtils.zipFiles(appComment.toArray(new String[0]), DEFAULT_FILE_ZIP_NAME);
            // zipFileToSend is assigned last, so any exception above leaves it null.
            zipFileToSend = new File(DEFAULT_FILE_ZIP_NAME);
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        return zipFileToSend;
    }

    /**
     * Zips the comment through transformViaZipFile and POSTs the bytes as
     * application/octet-stream. The code and parsed map reply are stored in the ResponseData. A
     * failed zip returns null, and other exceptions return the ResponseData with code 500 or the
     * received code.
     */
    public static ResponseData sendPostRequestWithLargeObjectViaZipFile(String url, DataBox dataBox) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        ResponseData responseData = null;
        FileInputStream fin = null;
        try {
            File file = transformViaZipFile(dataBox);
            if (file == null) {
                Logger2.warn(TAG, "Failed to create zip file with objects");
                // This early return still runs the finally block, so the temp files are deleted
                // even when zipping failed.
                return null;
            }
            fin = new FileInputStream(file);
            responseData = new ResponseData();
            responseData.setCode(500);
            URL urlObject = new URL(url);
            urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setRequestMethod("POST");
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            // Content-Length is the zip's size on disk, which matches the byte count written
            // below.
            urlConnection.addRequestProperty("Content-Length", String.valueOf(file.length()));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            outputStream = urlConnection.getOutputStream();
            // The whole file is loaded into memory and written in one call.
            byte[] data = IOUtils.toByteArray(fin);
            outputStream.write(data);
            outputStream.flush();
            responseData.setCode(urlConnection.getResponseCode());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                String stringResponse = stringBuilder.toString();
                Map<String, Object> body = objectMapper.readValue(stringResponse, new TypeReference<Map<String, Object>>() {
                });
                responseData.setBody(body);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            // Runs on every exit, before the streams are closed.
            deleteTempMediaAndPhotoFiles();
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseData;
    }

    /**
     * Writes the DataBox as JSON to a temp file via transformViaFile and POSTs that file's bytes
     * as JSON. A null file returns null; other handling matches the zip variant.
     */
    public static ResponseData sendPostRequestWithLargeObjectViaFile(String url, DataBox dataBox) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        ResponseData responseData = null;
        FileInputStream fin = null;
        try {
            File file = transformViaFile(dataBox);
            if (file == null) {
                return null;
            }
            fin = new FileInputStream(file);
            responseData = new ResponseData();
            responseData.setCode(500);
            URL urlObject = new URL(url);
            urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setRequestMethod("POST");
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            urlConnection.addRequestProperty("Content-Length", String.valueOf(file.length()));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            outputStream = urlConnection.getOutputStream();
            byte[] data = IOUtils.toByteArray(fin);
            outputStream.write(data);
            outputStream.flush();
            responseData.setCode(urlConnection.getResponseCode());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                String stringResponse = stringBuilder.toString();
                Map<String, Object> body = objectMapper.readValue(stringResponse, new TypeReference<Map<String, Object>>() {
                });
                responseData.setBody(body);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            deleteTempMediaAndPhotoFiles();
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Exception!!!", e);
                }
        }
        return responseData;
    }

    /**
     * Deletes the four fixed temp names in external storage. File.delete returns false for a
     * missing file, so absent files are skipped without error.
     */
    private static void deleteTempMediaAndPhotoFiles() {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String[] defaultFiles = {
                DEFAULT_FILE_PHOTO_NAME,
                DEFAULT_FILE_MEDIA_NAME,
                DEFAULT_FILE_JSON_NAME,
                DEFAULT_FILE_ZIP_NAME
        };
        for (String fileName : defaultFiles) {
            File file = new File(externalStorageDirectory, fileName);
            file.delete();
        }
    }

    /**
     * Same request as sendHttpRequest, but every failure is thrown as a RuntimeException instead
     * of returned as a code-only holder or null. A normal return always carries a holder.
     */
    public static <T> ResponseHolder<T> sendHttpRequestRx(String url, Object object, Class<T> tClass, boolean post) {
        String jsonData = new Gson().toJson(object);
        if(url.contains("updateDeviceCode") || url.contains("searchpartners")){
            jsonData = object.toString();
        }
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        ResponseHolder<T> responseHolder = null;
        InputStream is = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            if (post) {
                urlConnection.setRequestMethod("POST");
                urlConnection.addRequestProperty("Content-Length", String.valueOf(jsonData.getBytes().length));
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);
            } else {
                urlConnection.setRequestMethod("GET");
            }
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            if (token != null)
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            if (post) {
                os = urlConnection.getOutputStream();
                os.write(jsonData.getBytes());
                os.flush();
            }
            if (urlConnection.getResponseCode() >= 300) {
                // This is thrown inside the try, so the outer catch wraps it again. For example, a
                // 404 surfaces as "Exception: ResponseCode: 404".
                throw new RuntimeException("ResponseCode: " + urlConnection.getResponseCode());
            } else {
                is = urlConnection.getInputStream();
                try {
                    responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseJson(is, tClass));
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                    // The outer catch wraps this exception as well, so a parse error reaches the
                    // caller as "Exception: Exception: " followed by the original message.
                    throw new RuntimeException("Exception: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            throw new RuntimeException("Exception: " + e.getMessage());
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (os != null) {
                try {
                    // Close failures are ignored here, so they cannot replace the RuntimeException
                    // already on its way to the caller.
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return responseHolder;
    }
}
