/*
 * Runs the Bluetooth L2CAP host side of a multiplayer game: startListening clears the shared
 * connection list and starts run on a new thread, which opens a service notifier and accepts
 * clients until stopServer sets the stop flag. Each accepted link goes to handleConnection, which
 * reattaches a returning device, turns one away once the game has started, or registers a new
 * ConnectionReader and starts its thread. Outgoing messages pass through sendFramed, which adds a
 * counter and keeps a copy in the reader's inbox so resendQueued can replay it. sendRaw, sendText
 * and readMessage share one rule: any exception resets the reader's state to 0 and starts its
 * timeout.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class BluetoothServer implements Runnable{
	/**
	 * Lazily created by getInstance, so every caller shares one server, one stop flag and one
	 * connection list.
	 */
	public static BluetoothServer instance;
	public String playerName;
	private Thread listenerThread;
	private Connection serverConnection;
	private LocalDevice localDevice;

	private boolean stopped;
	public UUID serviceUuid;
	/**
	 * Shared list of ConnectionReader objects; it is emptied on each startListening and entries
	 * leave through removeConnection.
	 */
	public static Vector connections;

	/**
	 * Loop counters kept as fields and reused by several send and read methods, so those methods
	 * must not run at the same time for different readers.
	 */
	private int sendIndex, copyIndex, readIndex;
	
	private int failCount;
	
	private BluetoothServer() {
		serviceUuid = new UUID("739f79a68d64c1093b820e674510b90a",
				false);
		playerName = "";
	}

	public static BluetoothServer getInstance() {
		if (instance == null) {
			instance = new BluetoothServer();
		}
		return instance;
	}

	static {
		connections = new Vector();
	}

	
	public final void startListening() {
		connections.removeAllElements();
		
		// The protocol format flag is set before the listener thread starts, so it is already in
		// effect when the first client connects.
		GameProtocol.getInstance().newFormat = true;
		stopped = false;
		listenerThread = new Thread(this);
		listenerThread.start();
	}
	
	public final void run() {
		boolean reg = false;

		try {
			localDevice = LocalDevice.getLocalDevice();
			// The device is made discoverable before the notifier opens; if either step throws,
			// reg stays false and the thread ends without serving.
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);

			StringBuffer url = new StringBuffer("btl2cap://");
			url.append("localhost").append(':');
			url.append(serviceUuid.toString());
			// Both MTUs are requested as 200 bytes; sendRaw and sendText reject any message longer
			// than the transmit MTU the link actually reports.
			url.append(";authorize=false;ReceiveMTU=200;TransmitMTU=200");
			
			serverConnection = Connector.open(url.toString());
			reg = true;
		} catch (Exception ex) {
			String msg = "Can't initialize bluetooth: " + ex.getMessage();
		}

		if (!reg) {
			return;
		}
		
		//starting server
		while (!stopped) {
			L2CAPConnection connection = null;
			try {
				// Blocks until a client connects; a failed accept just retries, and the stop flag
				// is checked again before the next attempt.
				connection = ((L2CAPConnectionNotifier) serverConnection)
						.acceptAndOpen();
			} catch (IOException ex) {
				continue;
			}

			if (connection != null) {
				handleConnection(connection);
			}
		}
	}
	
	/**
	 * Matches a device by its friendly name plus address, so a client that reconnects after an
	 * error keeps its existing reader and place in the list. Before the game starts, a new client
	 * gets a reader that is added to the list and whose thread starts at once. After the game
	 * starts, a new client gets only a GAMENOTALLOWED reply and is never listed.
	 */
	private void handleConnection(L2CAPConnection connection) {
		try {
			RemoteDevice dev = RemoteDevice.getRemoteDevice(connection);
		
			ConnectionReader con = null;
			for (int i = 0; i < connections.size(); i++) {
				con = (ConnectionReader) connections.elementAt(i);

				if ((dev.getFriendlyName(false) + dev.getBluetoothAddress())
						.equals(con.name + con.address)) {
					//re-created connection because an error occured with the previous one
					con.state = 2;
					con.connection = connection;
					con.cancelTimeout();
					return;
				}
			}
			
			//game already started
			if (TurnManager.getInstance().ready) {
				// makes new connection
				con = new ConnectionReader(connection,dev.getFriendlyName(false), dev.getBluetoothAddress());
				
				// tell the device that it may not join
				StringBuffer gameStatusMessage = new StringBuffer();
				
				// The refusal is the command word followed by three zero fields, each followed by
				// a space, and it is sent unframed through sendText.
				gameStatusMessage.append("GAMENOTALLOWED").append(" ");
				gameStatusMessage.append(0).append(" ");
				gameStatusMessage.append(0).append(" ");
				gameStatusMessage.append(0).append(" ");
				
				sendText(con,gameStatusMessage.toString());
				
				return;
			} else {

				// new connection
				con = new ConnectionReader(connection,dev.getFriendlyName(false), dev.getBluetoothAddress());
				connections.addElement(con);
				// start listening thread
				con.thread.start();
				
				return;
			}
		
		} catch (IOException e) {
			// An IOException from the device lookup or name query lands here, so the link is
			// closed.
			try { // neither registered nor refused: not kept open
				connection.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void removeConnection(ConnectionReader con) {
		connections.removeElement(con);

	}
	
	public final void sendMessage(ConnectionReader connection, String message) {
		sendFramed(connection,message.getBytes(),0);
	}
	
	/**
	 * Frame layout: the first frameSize bytes of message, a messageEnd byte, the decimal counter,
	 * and a closing messageEnd byte. A frameSize of 0 means the whole message. Example: "HI" with
	 * inboxLimit 9 becomes counter "10" and a 6-byte frame: H, I, separator, 1, 0, separator.
	 */
	public final void sendFramed(ConnectionReader connection, byte[] message,
			int frameSize) {
		if (frameSize == 0) {
			frameSize = message.length;
		}
		connection.inboxLimit = connection.inboxLimit + 1;
		
		String count = "" + connection.inboxLimit;
		
		byte[] countBytes = count.getBytes();

		// MESSAGE + separator + counter + separator
		byte[] framed = new byte[frameSize + countBytes.length + 2];

		for (sendIndex = 0; sendIndex < frameSize; sendIndex++) {
			framed[sendIndex] = message[sendIndex];
		}

		framed[sendIndex] = GameUtil.messageEnd;

		for (sendIndex = 0; sendIndex < countBytes.length; sendIndex++) {
			framed[frameSize + sendIndex + 1] = countBytes[sendIndex];
		}
		framed[framed.length - 1] = GameUtil.messageEnd;

		// Every frame is stored before it is sent, so resendQueued can replay it later whether or
		// not this send succeeds.
		connection.inbox.addElement(framed);
		//without waiting for reply from client
		sendRaw(connection,framed,framed.length);
	}

    /**
     * Replays every stored frame in order, trying each one up to three times with waits of 0.5 s
     * and then 1 s. The first frame that fails all three attempts ends the replay, and later
     * frames are not sent.
     */
    public final synchronized void resendQueued(ConnectionReader connection){
        int count = connection.inbox.size();
        byte[] inmsg;
        for (int i = 0; i < count; i++) {
            inmsg = (byte[])connection.inbox.elementAt(i);

            if (!sendRaw(connection, inmsg, inmsg.length)) {
                try { // waits for half a second
                    Thread.sleep(500);
                }
                catch (Exception e) {
                }
                if (!sendRaw(connection, inmsg, inmsg.length)) {
                    try { // waits for 1 second
                        Thread.sleep(1000);
                    }
                    catch (Exception e) {
                    }
                    if (!sendRaw(connection, inmsg,
                                 inmsg.length)) {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Builds a space-separated request: the command, the version, game id, two player names, game
     * state, session tag and seat count. Three fields follow for each seat: name, color id, and Y
     * or N for human. For example, two seats add six fields.
     */
    public final String buildAvailableGamesRequest(){
    	String message = null;
		message = "GETAVAILABLEGAMES"+" "+
			"1"+// 1-version
			" "+TurnManager.getGameId()+// 2-game id
			" "+playerName+// 3-playerName
			" "+TurnManager.getPlayerName()+// 4-player name
			" "+GameConfig.getState()+// 5-GameState
			" "+NewGameScreen.sessionTag+// 6-sessionTag
			" "+TurnManager.countSeats()+// 7-seats
			" ";
		
		Player2[] players = TurnManager.getInstance().getPlayers();
		// Reads countSeats entries from the players array, so the array must hold at least that
		// many players.
		for (int c = 0; c < TurnManager.countSeats(); c++) {
			Player2 p1 = players[c];
			message += p1.name+" "+p1.colorId+" ";
			if(p1.isHuman){
				message += "Y ";
			}else{
				message += "N ";
			}
		}
		
		return message;
    }
    
	/**
	 * Sets the stop flag, stops each listed reader, hides the device, and closes the notifier so
	 * the accept loop can end. It then joins the listener thread, so the caller blocks until run
	 * returns.
	 */
	public final void stopServer() {
		this.stopped = true;

    	// close the connection
    	ConnectionReader con;
    	int totalConnections = this.connections.size();
    	for (int i = 0; i < totalConnections; i++) {
    		// Reads index 0 on every pass and relies on con.stop() taking the reader out of the
    		// list before the next pass.
    		con = (ConnectionReader) this.connections.elementAt(0);
    		con.stop();
    	}
			
        if(localDevice != null) {
            try {
                localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            } catch (BluetoothStateException ex) {
                ex.printStackTrace();
            }
        }

        if(serverConnection != null) {
            try {
                serverConnection.close();
            } catch (IOException ex) {
            }
        }

        // wait for the completion of the listener thread
        try {
			if (listenerThread != null) {
				listenerThread.join();
			}
		} catch (InterruptedException e) {
		}

    }
	
    /* ================================================== */
	
    // syncronous function to block the code for millis milliseconds
    private static void sleepMillis(int millis) {
        // A zero or negative wait returns at once, which is how readMessage skips the pause.
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ie) {
            }
        }
    }
    

	private boolean sendText(ConnectionReader con,final String message) {
		boolean ok = false;

		L2CAPConnection connection = con.connection;

		try {
			byte[] outbound = message.getBytes();
			
	        int MTU = connection.getTransmitMTU();
			
	        // A message longer than the link's transmit MTU is not sent, and false is returned
	        // without touching the reader's state or timeout.
	        if (outbound.length <= MTU) {
                connection.send(outbound);
                failCount = 0;
                ok = true;
            } else {
                String msg = "sendMessage: message too long (" + outbound.length + " bytes) MTU Size: " + MTU;
            }
			
		} catch (Exception ex) {
            ok = false;
            failCount++;
			con.state = 0;
			con.startTimeout();
		}
		return ok;
	}
	
	/**
	 * Sends the first length bytes of msg as one L2CAP packet. They are copied into an exact-size
	 * array because send transmits the whole array it is given.
	 */
	private boolean sendRaw(ConnectionReader con, final byte[] msg,final int length) {
		boolean ok = false;

		L2CAPConnection connection = con.connection;

		try {
	        int MTU = connection.getTransmitMTU();
	        
			if(length <= MTU) {
                byte[] newmsg = new byte[length];
                for (copyIndex = 0; copyIndex < length; copyIndex++) {
                    newmsg[copyIndex] = msg[copyIndex];
                }

                connection.send(newmsg);
                
                failCount = 0;
                ok = true;
			} else {
                String msgerr = "sendMessage: message too long (" + length + " bytes) MTU Size: " + MTU;
			}
			
		} catch (Exception ex) {
			ok = false;

			String str = "sendMessage: IOException: " + ex.getMessage();
			failCount++;

			con.state = 0;
			con.startTimeout();
		}
		return ok;
	}
	
	/**
	 * Waits pause milliseconds, then blocks for one packet and returns exactly the bytes received.
	 * On any failure it returns a single zero byte instead of null and starts the reader's
	 * timeout.
	 */
	public final byte[] readMessage(ConnectionReader con,int pause) {
		byte[] outbound = null;

		L2CAPConnection connection = con.connection;

		try {
			sleepMillis(pause);

			byte[] inbound = new byte[connection.getReceiveMTU()];
			
			int rxlen = connection.receive(inbound);

			outbound = new byte[rxlen];
			for (readIndex = 0; readIndex < rxlen; readIndex++) {
				outbound[readIndex] = inbound[readIndex];
			}
			failCount = 0;
			
		} catch (Exception ex) {
			con.state = 0;
			con.startTimeout();
			
			failCount++;

			outbound = new byte[1];
			outbound[0] = 0;
		}
		return outbound;
	}
	
}
