/*
 * Caches a URL's body on disk behind a small header and serves it back as a WebView
 * WebResourceResponse. The file layout is two length-prefixed UTF-8 blocks, the MIME type and then
 * the charset, followed by the raw body. writeBlock frames each block with a 4-byte little-endian
 * length built by toByteArray, and readBlock reverses that framing with toInt. getH5Resource and
 * writeUrToStrealm download a URL and write this layout. getH5Resource and getWebResource reopen
 * the file, skip both header blocks with readBlock and hand the rest of the stream to the
 * response.
 */
package com.android.util;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SaveDataUtils {

	/**
	 * Downloads url into localFile, then reopens the file and returns a response that streams the
	 * body. Returns null if the URL is malformed or any I/O step throws.
	 */
	public static WebResourceResponse getH5Resource(File localFile, String url){
    	WebResourceResponse wrp = null;
    	try {
    		localFile.createNewFile();
    		URL url1 = new URL(url);
    		URLConnection connection = url1.openConnection();
    		InputStream connIn = connection.getInputStream();
    		String type = connection.getContentType();

            byte[] buffer = new byte[1024];
            int blockSize = 0;

            String charAt = "";
            // Content type "text/html; charset=GBK" gives type "text/html" and charset "GBK". A
            // bare "text/html", or a second part that is not a charset pair, gives "utf-8". A null
            // or empty content type leaves both type and charset as empty strings.
            if(type == null || "".equals(type)){
            	type = "";
            }else{
            	if (type.indexOf(";") != -1) {
            		String[] split = type.split(";");
            		type = split[0];
            		String[] charAt_kv = split.length > 1 ? split[1].trim().split("=") : new String[0];
            		if(split.length == 2 && charAt_kv.length > 1 && "charset".equals(charAt_kv[0].trim().toLowerCase())){
            			charAt = charAt_kv[1].trim();
            		}else{
            			charAt = "utf-8";
            		}
				}else{
					charAt = "utf-8";
				}
            }

            FileOutputStream outputStream = new FileOutputStream(localFile);
            // complete stays false if writing the header or copying the connection's bytes throws,
            // so the finally block deletes the partly written file before closing the connection
            // stream.
            boolean complete = false;
            try {
            	writeBlock(outputStream, type);
            	writeBlock(outputStream, charAt);

            	while ((blockSize = connIn.read(buffer)) > 0) {
            		outputStream.write(buffer, 0, blockSize);
            	}
            	complete = true;
            } finally {
            	try {
            		outputStream.close();
            	} finally {
            		if (!complete) {
            			localFile.delete();
            		}
            		connIn.close();
            	}
            }

            // The header blocks must be read in the order they were written, mime then encoding,
            // so the stream sits past them when WebResourceResponse takes it. The stream is left
            // open for the response to consume.
            FileInputStream inputStream = new FileInputStream(localFile);
            readBlock(inputStream);	//mime
            readBlock(inputStream);//encoding

            wrp=new WebResourceResponse(type, charAt, inputStream);
    	} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return wrp;
	}

	/**
	 * Serves a file that was already written in the header layout. The connection is opened only
	 * to read its Content-Type header and is disconnected right after when it is HTTP; the body is
	 * never read. Type and charset come from the live header, while the file's own header blocks
	 * are read and discarded. Any exception yields null.
	 */
	public static WebResourceResponse getWebResource(File localFile, String url){
    	WebResourceResponse wrp = null;
    	try {
    		URL url1 = new URL(url);
    		URLConnection connection = url1.openConnection();
    		String type = connection.getContentType();
    		if (connection instanceof HttpURLConnection) {
    			((HttpURLConnection) connection).disconnect();
    		}
    		String charAt = "";
            if(type == null || "".equals(type)){
            	type = "";
            }else{
            	if (type.indexOf(";") != -1) {
            		String[] split = type.split(";");
            		type = split[0];
            		String[] charAt_kv = split[1].trim().split("=");
            		if(split.length == 2 && "charset".equals(charAt_kv[0].trim().toLowerCase())){
            			charAt = charAt_kv[1].trim();
            		}else{
            			charAt = "utf-8";
            		}
				}else{
					charAt = "utf-8";
				}
            }

            FileInputStream inputStream = new FileInputStream(localFile);
            readBlock(inputStream);	//mime
            readBlock(inputStream);//encoding

            wrp=new WebResourceResponse(type, charAt, inputStream);
    	} catch (Exception e) {
			e.printStackTrace();
		}
		return wrp;
	}


	/**
	 * Uses the same download and file layout as getH5Resource but keeps no completion flag, so the
	 * file is not deleted when copying fails. Returns nothing and only logs errors.
	 */
	public static void writeUrToStrealm(File localFile, String url){
    	try {
    		URL url1 = new URL(url);
    		URLConnection connection = url1.openConnection();
    		InputStream connIn = connection.getInputStream();
    		String type = connection.getContentType();

            byte[] buffer = new byte[1024];
            int blockSize = 0;

            String charAt = "";
            if(type == null || "".equals(type)){
            	type = "";
            }else{
            	if (type.indexOf(";") != -1) {
            		String[] split = type.split(";");
            		type = split[0];
            		String[] charAt_kv = split[1].trim().split("=");
            		if(split.length == 2 && "charset".equals(charAt_kv[0].trim().toLowerCase())){
            			charAt = charAt_kv[1].trim();
            		}else{
            			charAt = "utf-8";
            		}
				}else{
					charAt = "utf-8";
				}
            }

            FileOutputStream outputStream = new FileOutputStream(localFile);
            try {
            	writeBlock(outputStream, type);
            	writeBlock(outputStream, charAt);

            	while ((blockSize = connIn.read(buffer)) > 0) {
            		outputStream.write(buffer, 0, blockSize);
            	}
            } finally {
            	try {
            		outputStream.close();
            	} finally {
            		connIn.close();
            	}
            }
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes name as a 4-byte little-endian length followed by its UTF-8 bytes. For "text/html"
	 * that is 09 00 00 00 followed by nine bytes.
	 */
	public static void writeBlock(OutputStream out, String name){
		try {
			byte[] content = name.getBytes("utf-8");
			out.write(toByteArray(content.length, 4));
			out.write(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one block written by writeBlock: four length bytes, then that many bytes decoded as
	 * UTF-8. Each read's count is subtracted from len, and the loop stops once len reaches zero or
	 * the stream ends. A zero length makes a zero-size buffer, so read returns 0 and the result is
	 * an empty string. Returns null on I/O failure.
	 */
	public static String readBlock(InputStream in){
		try {
			byte[] lenBuffer = new byte[4];
			in.read(lenBuffer);
			int len = toInt(lenBuffer);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[len];
			int blockSize = 0;
            while ((blockSize = in.read(buffer)) > 0) {
            	len = len - blockSize;
            	baos.write(buffer, 0, blockSize);
            	if(len <= 0){
            		break;
            	}
            }
            byte[] str = baos.toByteArray();
            baos.close();
            return new String(str,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Packs iSource into iArrayLen bytes, least significant byte first; 300 with length 4 gives
     * {0x2C, 0x01, 0, 0}. With a length above 4 the extra bytes stay zero, and with a length below
     * 4 the high bytes are dropped.
     */
    public static byte[] toByteArray(int iSource, int iArrayLen) {   
        byte[] bLocalArr = new byte[iArrayLen];   
        for( int i = 0; (i < 4) && (i < iArrayLen); i++ ) {   
          bLocalArr[i] = (byte) ( iSource>>8*i & 0xFF );   
        }   
        
        return bLocalArr;   
    }   
   
    /**
     * Reverses toByteArray: byte i adds its unsigned value shifted left by 8*i, so {0x2C, 0x01, 0,
     * 0} gives 44 + 256 = 300. Masking with 0xFF keeps a byte such as 0x80 from sign-extending
     * into a negative int.
     */
    public static int toInt(byte[] bRefArr) {   
      int iOutcome = 0;   
      byte bLoop;   
      for( int i =0; i<bRefArr.length ; i++ ) {   
        bLoop = bRefArr[i];   
        iOutcome+= (bLoop & 0xFF) << (8 * i);   
      }
        return iOutcome;   
    }
}
