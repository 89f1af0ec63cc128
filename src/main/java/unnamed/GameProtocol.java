/*
 * Encodes outgoing game messages as a command word followed by separator-delimited fields, and
 * decodes incoming ones by splitting off the command at the first space and handing the fields to
 * the ServerCallbacks listener. Each sender stores its callback object in listener, and the
 * decoders call whatever listener was stored last. The newFormat flag picks the transport for
 * several senders: a space after the command and a copy to every BluetoothServer connection, or
 * '=' and the single BluetoothConnector session. Frames come in through dispatchMessage,
 * handleIncoming or forwardBytes, which rewrites '=' to a space before dispatching locally and
 * relaying.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;

/**
 * Builds and parses the text messages of the game protocol.
 *
 * When newFormat is set the command is separated from its fields by a space and
 * the message is sent to every BluetoothServer connection; otherwise the command
 * is followed by '=' and the message goes out over the BluetoothConnector session.
 * Fields are separated by the separator character.
 */
public final class GameProtocol {

	//when this is true the next forwarded message is not dispatched locally
	public boolean skipEcho;
	
	/**
	 * Static and mutable, and used both to build outgoing messages and to split received ones, so
	 * changing it at run time changes both directions at once.
	 */
	public static char separator='|';
	
	//separator for lists nested inside a single field
	public static String listSeparator=",";
	
	//true when messages are sent through the BluetoothServer connections
	public boolean newFormat;
	
	//the handler to receive the callbacks from decoded data
	public  ServerCallbacks listener;
	
	/**
	 * Created lazily by getInstance; the constructor is also public, so other instances with their
	 * own listener and flags can exist alongside it.
	 */
	private static GameProtocol instance;
	
	/**
	 * Loop index of the '=' search in forwardBytes, kept on the instance rather than as a local,
	 * so concurrent calls on one instance share it.
	 */
	private int scanIndex;
	
	    /**
	     * Creates the shared instance on first use without synchronization, so two threads racing
	     * on the first call could each build one.
	     */
	    public static GameProtocol getInstance(){
	        if(instance==null)
	            instance=new GameProtocol();
	        return instance;
	    }
	    
	    public GameProtocol(){
	        new UUID(3L);
	        new UUID(256L);
	        newFormat=false;
	        skipEcho=false;
	    }
	    
	    /**
	     * Loops through the server connections and tells each connection object to stop.
	     */
	    public static void flushPending()
	    {
	        // Reads the static connection list directly; a null list is skipped and nothing is
	        // stopped.
	        Vector pending=BluetoothServer.connections;
	        ConnectionReader connection;
	        if(pending!=null)
	        {
	            for(int c=0;c<pending.size();c++)
	            {
	                connection=(ConnectionReader)pending.elementAt(c);
	                connection.stop();
	            }
	        }
	    }

	    /**
	     * Passes the received data to the appropriate action method.
	     */
	    public final void dispatchMessage(byte[] data,int dataLength,ConnectionReader source)
	    {
	        // Finds the first space, which ends the command word. With no space location stays 0
	        // and the frame is dropped; a frame that starts with a space is dropped the same way.
	        // For "JOINGAME g1|bob|" the space is at index 8, the command is "JOINGAME" and the
	        // fields start at index 9.
	        int location=0;
	        for(int index=0;index<dataLength;index++)
	        {
	            if(data[index]==' ')
	            {
	                location=index;
	                break;
	            }
	        }
	        if(location==0)
	            return;//BAD
	        String command=new String(data,0,location);

	        // Steps past the space so location indexes the first byte of the fields.
	        location++;

	        if(command.equals("POSTMOVES"))
	        {
	            // Passes the raw buffer with the start offset and the total length rather than
	            // split fields, so the listener parses the moves itself from location up to
	            // dataLength.
	            listener.receiveData(data,location,dataLength);
	        }
	        
	        else if (command.equals("GAMEALLOWED"))
	        {
	        	String tokenValue=new String(data,location,dataLength-location);
	        	
	        	// Drops the message unless the local player's name occurs anywhere in the payload
	        	// text, so it is acted on only where that name appears; a name that is a substring
	        	// of another listed name also matches.
	        	if(tokenValue.indexOf(TurnManager.getInstance().getPlayerName())==-1)
	        	{
	        		return;
	        	}
	        	Vector game=GameUtil.splitByDelimiter(tokenValue,separator+"",false);
	        	listener.onGameAllowed(game);
            } else if (command.equals("GAMENOTALLOWED")) {
                        String msg=new String(data,location,dataLength-location);
                        Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                        // Fewer than three fields and the message is ignored; the field values
                        // themselves are not passed to the listener.
                        if(game.size()<3)
                            return;
                        game.elementAt(0);
                        game.elementAt(1);
                        game.elementAt(2);
                        listener.onGameNotAllowed();
            } else if (command.equals("JOINGAME")) {
                        String msg= new String(data,location,dataLength-location);
                        Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                        if(game.size()<2)
                            return;
                        // The connection the request arrived on is passed along so the listener
                        // can answer that requester, for example through sendGameNotAllowed, which
                        // takes such a source.
                        listener.onJoinRequest(
                                             (String)game.elementAt(0),
                                            (String)game.elementAt(1), source);
            } else if (command.equals("GAMECLOSED")) {
                        String msg= new String(data,location,dataLength-location);
                        Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                        if(game.size()<1)
                            return;
                        // Reports the first field here, whereas handleIncoming needs two fields
                        // and reports the second.
                        listener.onGameClosed(game.elementAt(0).toString());
            } else if (command.equals("PLAYERWON")) {
                        String msg= new String(data,location,dataLength-location);
                        Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                        if(game.size()<4)
                            return;
                        game.elementAt(0);
                        // The winner is the second of at least four fields, matching the order
                        // sendPlayerWon writes: game id, player, points, strikes.
                        String winner=(String)game.elementAt(1);
                        game.elementAt(2);
                        game.elementAt(3);
                        listener.onPlayerWon(winner);
            } else if (command.equals("USERLEFT")) {
                    String msg= new String(data,location,dataLength-location);
                    Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                    // Needs at least two fields; after notifying the listener the same from/to
                    // pair is sent on with sendUserLeft, which in newFormat goes to every server
                    // connection.
                    if(game.size()>1 && game.elementAt(1).toString()!=null)
                    {
                        listener.onPlayerLeft(
                                game.elementAt(0).toString(),
                                game.elementAt(1).toString());
                        //pass the notice on to the other peers
                        sendUserLeft(
                                game.elementAt(0).toString(),
                                game.elementAt(1).toString(), listener);
                    }
            }else if (command.equalsIgnoreCase("KICKOUTRESPONSE")) {
                        // Matched case-insensitively, unlike the other commands; the player value
                        // is the second field.
                        String msg= new String(data,location,dataLength-location);
                        Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                        if(game.size()<2)
                            return;
                        game.elementAt(0).toString();
                        listener.onKickOutResponse(
                                game.elementAt(1).toString());
            }
    }
	    
	
	/**
	 * Decodes the action encoded in a received message.
	 * 
	 * @param buffer
	 * 			The byte array containing the full body of data for an action frame.
	 * @param size
	 * 			The number of bytes of the frame in the buffer.
	 */
	public final void handleIncoming(byte[] buffer,int size)
	{
		// Splits the command the same way as dispatchMessage but has no source connection, so
		// JOINGAME reaches the listener with a null source and USERLEFT is reported without being
		// relayed.
		int location=0;
        for(int index=0;index<size;index++)
        {
            if(buffer[index]==' ')
            {
            	location=index;
                break;
            }
        }
        if(location==0)
            return;//BAD
        String command=new String(buffer,0,location);

        location++;
        
        if (command.equals("POSTMOVES")) {
                    listener.receiveData(buffer,location,size);
        } else if (command.equals("GETAVAILABLEGAMES")) {
                    // The game list payload is split on spaces, not on the separator.
                    String msg= new String(buffer,location,size-location);
                    listener.onGameList(GameUtil.splitByDelimiter(msg,
                                " ",false));
        } else if (command.equals("GAMEALLOWED")) {
                    String msg= new String(buffer,location,size-location);
                    if(msg.indexOf(TurnManager.getInstance().getPlayerName())==-1)
                    {
                    	return;
                    }

                    Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                    listener.onGameAllowed(game);
        } else if (command.equals("GAMENOTALLOWED")) {
                    String msg= new String(buffer,location,size-location);
                    Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                    if(game.size()<3)
                        return;
                    game.elementAt(0);
                    game.elementAt(1);
                    game.elementAt(2);
                    listener.onGameNotAllowed();
        }else if (command.equals("JOINGAME")) {
            String msg= new String(buffer,location,size-location);
            Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
            if(game.size()<2)
                return;
            listener.onJoinRequest(
                   (String)game.elementAt(0),
                            (String)game.elementAt(1), null);
        } else if (command.equals("GAMECLOSED")) {
                    String msg= new String(buffer,location,size-location);
                    Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                    // Requires two fields and reports the second as the closed game, unlike
                    // dispatchMessage, which needs one and reports the first.
                    if(game.size()<2)
                        return;
                    listener.onGameClosed(game.elementAt(1).toString());
        } else if (command.equals("PLAYERWON")) {
                    String msg= new String(buffer,location,size-location);
                    Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                    if(game.size()<4)
                        return;
                    game.elementAt(0);
                    String winner=(String)game.elementAt(1);
                    game.elementAt(2);
                    game.elementAt(3);
                    listener.onPlayerWon(winner);
        } else if (command.equals("USERLEFT")) {
                String msg= new String(buffer,location,size-location);
                Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                if(game.size()>1 && game.elementAt(1).toString()!=null)
                {
                    listener.onPlayerLeft(
                            game.elementAt(0).toString(),
                            game.elementAt(1).toString());
                }
            }
        else if (command.equalsIgnoreCase("KICKOUTRESPONSE")) {
                        String msg= new String(buffer,location,size-location);
                        Vector game=GameUtil.splitByDelimiter(msg,separator+"",false);
                        if(game.size()<2)
                            return;
                        game.elementAt(0).toString();
                        listener.onKickOutResponse(
                                game.elementAt(1).toString());
            }
	}
	
	/**
	 * Handles a response whose fields are all separated by the separator character.
	 * Responses to requests the listener has cancelled are dropped.
	 * 
	 * @param message
	 * 			the response text
	 */
	private void handleServerResponse(String message)
	{
        // The command name is the first field here, split on the separator like the rest, rather
        // than being cut off at a space.
        Vector fields=GameUtil.splitByDelimiter(message,separator+"",false);
        String validity=(String)fields.elementAt(0);

		// A response whose first field is in the listener's cancelled list is consumed: one
		// matching entry is removed and the response dropped, so each cancelled entry swallows
		// exactly one response.
		if(listener.getCancelledRequests()!=null && 
				listener.getCancelledRequests().size()>0 && 
				listener.getCancelledRequests().contains(validity))
		{
			listener.getCancelledRequests().removeElement(validity);
            return;
		}

		if(validity.equalsIgnoreCase("500"))
		{
            listener.onConnectionFailed();
		}else if(validity.equalsIgnoreCase("GETAVAILABLEGAMES"))
		{
			// Removes the command name so the listener receives only the game entries.
			fields.removeElementAt(0);
            listener.onGameList(fields);
        }else if(validity.equalsIgnoreCase("POSTSCORE"))
		{
			return;
		}
		else if(validity.equalsIgnoreCase("NEWGAMESTARTED"))
		{
            String status=(String)fields.elementAt(1);
            fields.elementAt(2);
            // The fourth field must parse as an integer, otherwise NumberFormatException is thrown
            // before onGameCreated runs; only the second field reaches the listener.
            Integer.parseInt((String)fields.elementAt(3));
            listener.onGameCreated(status);
        }else if(validity.equalsIgnoreCase("USERLEFT"))
		{
			// Uses the second and third fields, one position later than dispatchMessage's
			// USERLEFT, because the command name occupies the first field here.
			if(fields.elementAt(2).toString()!=null)
			{
				listener.onPlayerLeft(fields.elementAt(1).toString(), fields.elementAt(2).toString());
        }
		}
		else if(validity.equalsIgnoreCase("PARTICIPENT_LEFT"))
		{
            listener.onParticipantLeft(fields.elementAt(1).toString());
		}
		else if(validity.equalsIgnoreCase("PROCESSGAMERECONCILE"))
		{
			//nothing to do
		}
	}
	
	/**
	 * Forwards a received message to the peers, dispatching it locally first
	 * when this device sends through the server connections.
	 * 
	 * @param data
	 * 			Raw bytes of the message.
	 * @param szOfData
	 * 			The number of bytes of the message.
	 * @param callbackObject
	 * 			The object that receives the decoded callbacks.
	 */
	public final void forwardBytes(byte[] data,int szOfData, ServerCallbacks callbackObject)
	{
		// Replaces the listener first, so callbacks from the local dispatch below go to
		// callbackObject.
		listener=callbackObject;
		if(newFormat)
		{
			//turn the first '=' into the space separator
			for(scanIndex=0;scanIndex<szOfData;scanIndex++)
			{
				if(data[scanIndex]=='=')
				{
					// Edits the caller's array in place, so the bytes relayed below carry the
					// space form too; in "PLAYERWON=7|ann|12|3|" the '=' at index 9 becomes a
					// space.
					data[scanIndex]=' ';
					break;
				}
			}
			// skipEcho suppresses exactly one local dispatch and is then cleared, so it has to be
			// set again before each message that should only be relayed.
			if(skipEcho==false)
			{
			dispatchMessage(data, szOfData,null);
			}else
			{
				skipEcho=false;
			}
		}
		// In newFormat with no connection list nothing is sent, though the local dispatch above
		// has already happened.
		if(newFormat==true && BluetoothServer.connections!=null)
        {
            
            for(int c=0;c<BluetoothServer.connections.size();c++)
            {
            	// Every connection receives the same, possibly rewritten, buffer.
            	BluetoothServer.getInstance().sendFramed((ConnectionReader) BluetoothServer.connections.elementAt(c), data, szOfData);
            }
        }
		else if(newFormat == false)
		{
			// In the old format the bytes go out unchanged, '=' intact, and are not dispatched
			// locally.
			BluetoothConnector.getInstance().sendBytes((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, data, szOfData);
		}
	}

    public final void sendPlayerWon (String gameId, String playerName, String points, String strikes, ServerCallbacks callbackObject)
    {
         StringBuffer msgBuffer=new StringBuffer();
         if(newFormat)
         {
             msgBuffer.append("PLAYERWON ");
         }
         else
         {
             msgBuffer.append("PLAYERWON=");
         }
         // For game "7", player "ann", points "12" and strikes "3" this yields "PLAYERWON
         // 7|ann|12|3|" in newFormat, with a trailing separator after the last field.
         msgBuffer.append(gameId)
             .append(separator).append(playerName)
             .append(separator).append(points)
             .append(separator).append(strikes).append(separator);
         this.listener=callbackObject;
         String message=msgBuffer.toString();
         // Same transport choice as forwardBytes: every server connection in newFormat, the
         // connector's current device otherwise, and nothing when newFormat is set but no
         // connection list exists.
         if(newFormat==true && BluetoothServer.connections!=null)
         {
             for(int c=0;c<BluetoothServer.connections.size();c++)
             {
                 BluetoothServer.getInstance().sendMessage((ConnectionReader) BluetoothServer.connections.elementAt(c), message);
             }
         }
         else if(newFormat == false)
         {
             BluetoothConnector.getInstance().sendMessage((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, message);
         }
    }

    //send join request
    public final void sendJoinGame (String gameId,String playerName, ServerCallbacks callbackObject)
    {
    	StringBuffer msgBuffer=new StringBuffer();
        // Always uses the '=' form and the connector session, whatever newFormat holds.
        msgBuffer.append("JOINGAME=");
        
        msgBuffer.append(gameId)
                .append(separator).append(playerName).append(separator);
        this.listener=callbackObject;
        
        BluetoothConnector.getInstance().sendMessage((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, msgBuffer.toString());
    }

    //refuse a join request and stop the requesting connection
    public final void sendGameNotAllowed (String gameId ,String hostName,String playerName, ServerCallbacks callbackObject,ConnectionReader source)
    {
        StringBuffer msgBuffer=new StringBuffer();
        msgBuffer.append("GAMENOTALLOWED ");
        // Writes the three fields the GAMENOTALLOWED decoders require before they call
        // onGameNotAllowed.
        msgBuffer.append(gameId).append(separator).append(hostName).append(separator).append(playerName).append( separator);
        this.listener=callbackObject;
       
        // Goes only to the requesting connection, not to the other server connections.
        BluetoothServer.getInstance().sendMessage(source, msgBuffer.toString());

        //we stop the object after sending first message
        source.stop();
        
    }

    
    //tell the peers that a user left
    public final void sendUserLeft (String from, String to, ServerCallbacks callbackObject)
    {
        StringBuffer msgBuffer=new StringBuffer();
         if(newFormat)
         {
             msgBuffer.append("USERLEFT ");
         }
         else
         {
             msgBuffer.append("USERLEFT=");
         }
         
         msgBuffer.append(from)
            .append(separator).append(to).append(separator);
         // A null callbackObject keeps the current listener instead of clearing it.
         if(callbackObject!=null)
         this.listener=callbackObject;
         if(newFormat==true && BluetoothServer.connections!=null)
         {
             for(int c=0;c<BluetoothServer.connections.size();c++)
             {
                 BluetoothServer.getInstance().sendMessage((ConnectionReader) BluetoothServer.connections.elementAt(c), msgBuffer.toString());
             }
         }
         else if(newFormat == false)
         {
             BluetoothConnector.getInstance().sendMessage((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, msgBuffer.toString());
         }
    }
    
    /**
     * Tells the peers that a game was closed.
     *  
     * @param from
     * 		first field of the message
     * @param to
     * 		second field of the message
     * @param callbackObject
     * 		instance of the receiver
     */
    public final void sendGameClosed (String from, String to, ServerCallbacks callbackObject)
    {
         StringBuffer msgBuffer=new StringBuffer();
         if(newFormat)
         {
             msgBuffer.append("GAMECLOSED ");
         }
         else
         {
             msgBuffer.append("GAMECLOSED=");
         }
         // from and to become the first two fields; dispatchMessage reports the first on receipt
         // and handleIncoming the second.
         msgBuffer.append(from)
             .append(separator).append(to).append(separator);
         
         this.listener=callbackObject;
         if(newFormat==true && BluetoothServer.connections!=null)
         {
             for(int c=0;c<BluetoothServer.connections.size();c++)
             {
                 BluetoothServer.getInstance().sendMessage((ConnectionReader) BluetoothServer.connections.elementAt(c), msgBuffer.toString());
        }
         }
         else if(newFormat == false)
         {
             BluetoothConnector.getInstance().sendMessage((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, msgBuffer.toString());
         }
    }

    /**
     * Handles a kick out response locally and passes it on.
     * 
     * @param gameId
     * 		first field of the message
     * @param playerName
     * 		second field of the message
     */
    public final void sendKickOutResponse (String gameId, String playerName)
    {
         StringBuffer msgBuffer=new StringBuffer();
         // Always written with a space after the command, even when it goes over the connector in
         // the old format.
         msgBuffer.append("KICKOUTRESPONSE ");
         msgBuffer.append(gameId)
             .append(separator).append(playerName).append(separator);
         String message=msgBuffer.toString();
         // getBytes uses the platform default encoding; these bytes are used only for the local
         // dispatch below.
         byte[] bytes=message.getBytes();
         if(newFormat==true && BluetoothServer.connections!=null)
         {
             for(int c=0;c<BluetoothServer.connections.size();c++)
             {
                 BluetoothServer.getInstance().sendMessage((ConnectionReader) BluetoothServer.connections.elementAt(c), message);
             }
         }
         else if(newFormat == false)
         {
             BluetoothConnector.getInstance().sendMessage((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, message);
         }
         // Runs the message through the local decoder after sending, so this device's listener
         // gets onKickOutResponse with playerName as a peer would; the listener is not replaced
         // here, so the one stored by an earlier call receives it.
         dispatchMessage(bytes, bytes.length, null);
    }

    public final void sendGameAllowed(String gameId, String hostName, int hostColor, ServerCallbacks serverCallbacks)
    {
        StringBuffer msgBuffer = new StringBuffer();
        
        msgBuffer.append("GAMEALLOWED ");
        // Header fields are game id, a literal 0, host colour and host name, followed by the
        // seats.
        msgBuffer.append(gameId).append(separator).append(0).append(separator).append(hostColor).append(separator).append(hostName).append(separator);

         //send the seats with the color/position

         Player2[] players = TurnManager.getInstance().getPlayers();
         // Starts at seat 1, so seat 0 is not listed by the loop; each further seat adds its
         // colour id and name, so with three seats the message ends "c1|name1|c2|name2|". Every
         // player slot below the seat count must be non-null.
         for (int seat = 1; seat < TurnManager.getInstance().getSeatCount(); seat++) 
         {
             Player2 player=players[seat];
             msgBuffer.append(player.colorId+"");
             msgBuffer.append(separator);
             msgBuffer.append(player.name);
             msgBuffer.append(separator);
         }         
        
         this.listener=serverCallbacks;
         // Sent only in newFormat with a connection list; in the old format the message is built
         // and the listener set, but nothing is sent.
         if(newFormat==true && BluetoothServer.connections!=null)
         {
             for(int c=0;c<BluetoothServer.connections.size();c++)
             {
                 BluetoothServer.getInstance().sendMessage((ConnectionReader) BluetoothServer.connections.elementAt(c), msgBuffer.toString());
        }
    }
     }
    
    public final void requestAvailableGames ( String gamekey, ServerCallbacks serverCallbacks)
	    {
    	// Stores the key as the player name, which the GAMEALLOWED decoders later search for in
    	// the payload.
    	TurnManager.getInstance().setPlayerName(gamekey);
         StringBuffer msgBuffer=new StringBuffer();
         
         msgBuffer.append("GETAVAILABLEGAMES=");
       
         // No trailing separator follows the key, unlike the other messages.
         msgBuffer.append(gamekey);
         
         this.listener=serverCallbacks;
        
         BluetoothConnector.getInstance().sendMessage((L2CAPConnection)BluetoothConnector.getInstance().currentDevice.connection, msgBuffer.toString());
       }
}
