package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class ServerTask implements Runnable {
    // HttpConnection, clase muy util para realizar conexiones via http
    public HttpConnection connection;
    // indica la accion a realizar por el objeto
    public int taskType;
    // buffer de entrada
    public ByteArrayInputStream result;
    // buffer de salida
    public ByteArrayOutputStream requestBody;
    // almacena el tamanno de la parte que contiene datos del mensaje del servidor
    public long contentLength;
    // id de la cuenta del jugador
    public static String zedId;
    // mi log de la aplicacion
    public static StringBuffer debugLog = new StringBuffer();
    public static StringBuffer traceChars = new StringBuffer();
    private byte messageId;
    public static String baseUrl;
    public static String url;
    public static boolean flagEnabled;
    public static String serverTag;

    public final void run() {
        switch (taskType) {
            // Carga los datos iniciales de la aplicacion desde el servidor
            case 0: {
                loadMessages();
                break;
            }
            case 1: {
                loadRanking();
                break;
            }
            case 2: {
                sendScore();
                break;
            }
            case 3: {
                loadRankingPlace();
                break;
            } 
        }
    }

	private void loadRanking() {
		try {
		    DataInputStream in = sendRequest((byte) 5, 1, requestBody);
		    int responseType = in.read();
		    
		    if(responseType==0) {
		        // procesar el mensaje si es valido
		        int i;
		        // contentLength includes the type byte already read, so 10 leaves 9 data bytes.
		        // When it is -1 the size is negative and the catch sets the error byte.
		        byte[] dataBytes = new byte[(int)contentLength-1];
		        for (i = 0; i < dataBytes.length; i++) {
		            dataBytes[i] = in.readByte();
		        }
		        result = new ByteArrayInputStream(dataBytes);
		        
		    } 
		    else {
		        parseResponse(in, responseType);
		    }
		    
			in.close();
		} catch (Exception e) {
			// Each task marks its own failure: -1 ranking, -2 score, -3 place, -4 messages.
			byte[] res = new byte[1];
			res[0] = -1;
			 result = new ByteArrayInputStream(res);
		}
	}

	private void sendScore() {
		try {
		    DataInputStream in = sendRequest((byte) 1, 2, requestBody);
		    int responseType = in.read();
		    
		    // A successful send leaves result as it was.
		    if(responseType!=0) {
		        parseResponse(in, responseType);
		    } 
		    
		    in.close();
		} catch (Exception e) {
			byte[] res = new byte[1];
			res[0] = -2;
			result = new ByteArrayInputStream(res);
		}
	}

	private void loadRankingPlace() {
		try {
		    DataInputStream in = sendRequest((byte) 3, 3, requestBody);
		    int responseType = in.read();
		    
		    if(responseType==0) {
		        // procesar el mensaje si es valido
		        int i;
		        byte[] dataBytes = new byte[(int)contentLength-1];
		        for (i = 0; i < dataBytes.length; i++)
		        {
		            dataBytes[i] = in.readByte();
		        }
		        result = new ByteArrayInputStream(dataBytes);
		        
		    } 
		    else {
		        parseResponse(in, responseType);
		    }
		    
		    in.close();
		} catch (Exception e) {
			byte[] res = new byte[1];
			res[0] = -3;
			result = new ByteArrayInputStream(res);
		}
	}

	private void loadMessages() {
		try {
			// realiza un pedido de informacion al servidor
	        DataInputStream in = sendRequest((byte) 5, 0, requestBody);
	        int responseType = in.read();
	        
	        if(responseType==0) {
	            // procesar el mensaje si es valido
	            int i;
	            // el mensaje contiene un byte adicional con el id del mensaje
	            messageId = in.readByte();
		        // Minus the type byte and the message id, so 12 leaves 10 data bytes.
		        byte[] dataBytes = new byte[(int)contentLength-2];
		        for (i = 0; i < dataBytes.length; i++)
		        {
		            dataBytes[i] = in.readByte();
		        }
		        result = new ByteArrayInputStream(dataBytes);
		        
		        // guardar el messageId en la memoria no volatil
		        saveMessageId();
	        } 
	        else {
	            parseResponse(in, responseType);
	        }
	        
	        in.close();
		} catch (Exception e) {
			byte[] res = new byte[1];
			res[0] = -4;
			result = new ByteArrayInputStream(res);
		}
	}
	
	/**
	 * Always returns a stream whose first byte the caller reads as the response type. After an
	 * HTTP error or an exception that stream is 6 then -8 or -5, which parseResponse case 6 turns
	 * into a one-byte result.
	 */
	private DataInputStream sendRequest(final byte interactionType, int subtype, final ByteArrayOutputStream requestMessage) {
	    debugLog.delete(0, debugLog.length());
	    traceChars.delete(0, traceChars.length());
	    traceChars.append("TXT: ");
	    
		InputStream iStrm = null;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream outputStream = null;
	    byte[] bBody = requestMessage.toByteArray();
	    
	    try {
	        // Abre la conexion al servidor
	        connection = (HttpConnection)Connector.open(ServerTask.url, Connector.READ_WRITE, true);
	        connection.setRequestMethod(HttpConnection.POST);
	        // Configura el HTTP Request
	        connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
	        
	        // tamanno de la cabecera de la peticion
	        int headerSize = 44;
	        
	        // Type 5 adds the 36 byte, then one more for subtype 1 or two more (subtype byte and
	        // messageId) for subtype 0.
	        if (interactionType==5) {
	            // tamanno de los datos adicionales para la peticion de tipo Mensaje
	            headerSize += 1;
	            
	            if (subtype==1) {
	        		headerSize += 1;
	            }
	            else if (subtype==0) {
	            	headerSize += 2;
	            }
	        }
	        // sumar el tamanno total de la cabecera con el tamanno del mensaje para obtener el tamanno total de la peticion
	        final int requestSize = headerSize + bBody.length;
	        
	        // indicar el tamanno del mensaje a enviar al servidor
	        connection.setRequestProperty("Content-length",String.valueOf(requestSize));

	        outputStream = new DataOutputStream(baos);
	        byte dummy = 5;
	        byte aux = 0;
	        // tres bytes de marca seguidos del tamanno del mensaje
	        outputStream.writeByte(dummy);
	        outputStream.writeByte(dummy);
	        outputStream.writeByte(dummy);
	        // The length field excludes the markers and itself; an empty body with type 1 gives
	        // requestSize 44 and writes 37.
	        outputStream.writeInt(requestSize-7);
	        outputStream.writeByte(interactionType);
	        
	        outputStream.writeByte(aux);
	        
	        outputStream.write(zedId.getBytes());
	        
	        if (interactionType==5) {
		        dummy = 36;
		        outputStream.writeByte(dummy);
		        
		        if(subtype==0)
		        {
		            dummy = 1;
		            outputStream.writeByte(dummy);
		            loadMessageId();
		            outputStream.writeByte(messageId);
		        }
		        else if(subtype==1)
		        {
		            dummy = 2;
		            outputStream.writeByte(dummy);
		        }
		        
	        }
	        
	        outputStream.write(bBody);
			OutputStream requestOutputStream = connection.openDataOutputStream();
			byte[] bFinalMessage = baos.toByteArray();
			requestOutputStream.write(bFinalMessage,0,bFinalMessage.length);
			outputStream.close();
			baos.close();
			requestMessage.close();
			requestOutputStream.flush();
			requestOutputStream.close();

	        // verificar que la conexion haya sido exitosa
	        int responseCode;
	        // Properties are set before the body is written, and the body is flushed and closed
	        // before the reply is read.
	        if((responseCode = connection.getResponseCode()) == HttpConnection.HTTP_OK) {
	            // obtiene el stream de entrada de datos y lee todo lo que hubiere para
	            // ser procesado respetando las lineas de la especificacion para este caso
	            contentLength = -1;
	            iStrm = connection.openInputStream();
	            DataInputStream dataInputStream = new DataInputStream(iStrm);

	            int fiFlag=0;
	            int rawData;
	            
	            // Skips bytes until three consecutive 5s, and any other byte resets the count.
	            // fiFlag is tested before read, so nothing past the marker is consumed and the
	            // next four bytes are read as the big-endian length.
	            while(fiFlag!=3 && (rawData = iStrm.read()) != -1) {
	                debugLog.append(rawData);
	                debugLog.append(" ");
	                traceChars.append(Character.toUpperCase((char)rawData));
	                
	                if(fiFlag<3) {
	                    if (rawData==5) {
	                        fiFlag++;
	                        
	                        if(fiFlag==3){
		                        contentLength = dataInputStream.readInt();
	                        }
	                    }
	                    else {
	                        fiFlag = 0;
	                    }
	                }
	            }
	            
	            debugLog.append("-LEN "+contentLength+" ");
	            
	            // Still -1 when the stream ended before a marker (or the length field itself was
	            // -1); the scanned bytes are already consumed, so the returned stream holds only
	            // what is left.
	            if(contentLength==-1) {
	                debugLog.append("PWHEADER NOT FOUND");
	                ByteArrayOutputStream rawDataByteOutputStream = new ByteArrayOutputStream();
	                while ((rawData = iStrm.read()) != -1) {
	                    rawDataByteOutputStream.write(rawData);
	                    debugLog.append(rawData);
	                    debugLog.append(" ");
	                    traceChars.append(Character.toUpperCase((char)rawData));
	                }
	                
				    dataInputStream.close();
				    iStrm.close();
				    connection.close();
				    ByteArrayInputStream newByteArrayInputStream = new ByteArrayInputStream(rawDataByteOutputStream.toByteArray());
				    DataInputStream in = new DataInputStream(newByteArrayInputStream);
				    return in;
	            }
	            
	            
	            // obtener del raw data solamente los datos que corresponden al mensaje PW
	            byte[] realDataBytes = new byte[(int)contentLength];
	            for (int j = 0; j < realDataBytes.length; j++)
	            {
	                // Exactly contentLength bytes are read, and past the end read returns -1,
	                // stored as byte -1, so short replies are padded rather than failing.
	                rawData = (byte)iStrm.read();
	                realDataBytes[j] = (byte)rawData;
	                
	                debugLog.append(rawData);
	                debugLog.append(" ");
	                traceChars.append(Character.toUpperCase((char)rawData));
	            }
	            ByteArrayInputStream bais = new ByteArrayInputStream(realDataBytes);
	            
			    dataInputStream.close();
			    iStrm.close();
			    connection.close();
			    DataInputStream in = new DataInputStream(bais);
			    return in;
			    
	        } 
	        else  {
	            // devolver un mensaje indicando el error
	            byte[] errorResult = new byte[2];
	            // indica que se trata de un mensaje de tipo ERROR
	            errorResult[0] = 6;
	            // indica que se trata de un error causado por una respuesta del servidor diferente a HTTP 200 OK
	            errorResult[1] = -8;
	            debugLog.append(""+responseCode);
	            connection.close();
	            result = new ByteArrayInputStream(errorResult);
	            
	            DataInputStream in = new DataInputStream(result);
	            return in;
	        }
	    } catch(Exception e) {
	    	// registrar la excepcion
			e.printStackTrace();
	    	
	    	// crear un mensaje de error para que sea procesado por la clase
	    	byte[] errorResult = new byte[2];
	    	// el primer byte indica que se trata de un mensaje de tipo ERROR
	    	errorResult[0] = 6;
	    	// el segundo byte indica que se trata de una exception
	    	errorResult[1] = -5;

	        result = new ByteArrayInputStream(errorResult);
	        try {
	        	// outputStream is null if the failure came before it was created; that
	        	// NullPointerException is not an IOException, so it leaves this method and the
	        	// task's catch sets its error byte.
	        	outputStream.close();
	            this.connection.close();
	        } catch (IOException e1) {
	            e1.printStackTrace();
	        }
	        
            DataInputStream in = new DataInputStream(result);
            return in;
	    }
	}

	private void parseResponse(DataInputStream dis, int type) throws Exception {
	    // Types 1, 2 and 5 consume nothing and leave result unchanged, 3 and 4 take the rest of
	    // the counted data and 6 takes one error code. Other types, including -1 from an empty
	    // stream, are ignored.
	    switch(type) {
	        case 1: {
	            break;
	        }
	        case 5: {
	            break;
	        }
	        case 3: {
	            int i;
	            byte[] dataBytes = new byte[(int)contentLength-1];
	            for (i = 0; i < dataBytes.length; i++)
	            {
	                dataBytes[i] = dis.readByte();
	            }
	            result = new ByteArrayInputStream(dataBytes);
	            break;
	        }
	        case 2: {
	            break;
	        }
	        case 6: {
	            byte[] res = new byte[1];
	            res[0] = dis.readByte();
	            result = new ByteArrayInputStream(res);
	            break;
	        }
	        case 4: {
	            int i;
	            byte[] dataBytes = new byte[(int)contentLength-1];
	            for (i = 0; i < dataBytes.length; i++)
	            {
	                dataBytes[i] = dis.readByte();
	            }
	            result = new ByteArrayInputStream(dataBytes);
	            break;
	        }
	    }
	}

	private void saveMessageId() {
		try {
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	DataOutputStream dos = new DataOutputStream(bos);
	    	dos.write(messageId);
	    	GameMIDlet.saveRecord("idMensaje", bos);
	    	dos.close();
	    	bos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadMessageId() {
		// recuperar el ID del ultimo mensaje procesado para poder elaborar un nuevo mensaje haciendo referencia
		// al ultimo mensaje
        try {
        	DataInputStream dis = GameMIDlet.openRecord("idMensaje");
        	if(dis!=null) {
            	messageId = dis.readByte();
        	}
        	else {
        		messageId = 0;
        	}
        } catch (Exception e) {
        	// guardar el id 0 en el record
        	messageId = 0;
        	// A failed read stores 0 so that later reads find a record.
        	saveMessageId();
        }
	}

	public static void readAppProperties(MIDlet midlet) {
		zedId = midlet.getAppProperty("zedid");
		baseUrl = midlet.getAppProperty("pg_url");
		
		if(zedId!=null && baseUrl!=null) {
			// A flags value shorter than two characters makes charAt throw, and only the second
			// character sets flagEnabled.
			String flags = midlet.getAppProperty("sflags");
			if(flags!=null) {
				flags.charAt(0);
				char ts = flags.charAt(1);
				if(ts=='1') {
					flagEnabled = true;
				}
				else {
					flagEnabled = false;
				}
			}
		}
	}

	public static String buildUrl(int type) {
		StringBuffer sb = new StringBuffer("http://");
		sb.append(baseUrl);
		sb.append("/pg/");

		// Any type other than 0 or 1 leaves the URL ending in /pg/.
		switch(type) {
			case 0: {
				sb.append("mi");
				break;
			}
			case 1: {
				sb.append("gw");
				break;
			}
		}
		
		return sb.toString();
	}

}
