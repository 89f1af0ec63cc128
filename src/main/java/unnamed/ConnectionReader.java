/*
 * Reads messages from one Bluetooth L2CAP peer on its own thread and routes each message by the
 * text before its first '='. GETAVAILABLEGAMES stores the rest of the message as the game list,
 * then either replies with a request or hands the list to GameProtocol and stops. INBOX trims the
 * inbox vector and triggers a resend. Every other message goes to GameProtocol.dispatchMessage.
 * The state field controls this: 0 pauses reading and 2 selects the hand-off path. startTimeout
 * arms a one-shot check that drops the reader if state is still 0 after 30 seconds.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

public final class ConnectionReader implements Runnable {   
    public L2CAPConnection connection = null;
    
    public int state = 1;

    /**
     * Volatile because stop can run on the timer thread while run keeps looping on the reader
     * thread.
     */
    private volatile boolean running = true; 

	public Vector inbox = new Vector();

	public String availableGames = "";

    public Thread thread;
    public String name;
    public String address;
    /**
     * INBOX handling cuts the inbox down to at most inboxLimit minus the count the peer reports.
     */
    public int inboxLimit = 0;

    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;

    public ConnectionReader(L2CAPConnection c, String name, String address) {
    	// The constructor only creates the thread; run executes once a caller starts it.
    	thread = new Thread(this);

        this.connection = c;

    	this.name = name;
    	this.address = address;
    }

    public final void cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            // Clearing both references lets a later startTimeout arm a fresh timer.
            this.timeoutTimer = null;
            this.timeoutTask = null;
        }
    }

    public final void stop() {
        this.running = false; 

        BluetoothServer.getInstance();
        BluetoothServer.removeConnection(this);
    }
    
    public final void startTimeout() {
        try {
            // Only one timer is armed at a time, so a second call while one is pending does
            // nothing.
            if(this.timeoutTimer == null) {
                this.timeoutTimer = new Timer();
                this.timeoutTask = new TimerTask() {
                    public void run() {
                        // The task fires once, 30000 ms after scheduling. The reader is dropped
                        // and the listener told of failure only if state is still 0 by then.
                        if (ConnectionReader.this.state == 0) {
                            ConnectionReader.this.stop();
                            
                            GameProtocol.getInstance();
							GameProtocol.flushPending();

							GameProtocol.getInstance().listener.onConnectionFailed();
                        }
                    }
                };
                
                this.timeoutTimer.schedule(this.timeoutTask, 30000L);
            } 
        } catch(Exception ex) {
        }
    }

    public final void run() {
        while(this.running) {
            String prefix = "";
            try {
                byte[] data;
                // While state is 0 nothing is read and the loop keeps spinning. A message whose
                // first byte is 0 is skipped.
                if (this.state == 0 || (data = BluetoothServer.getInstance().readMessage(this, 0))[0] == 0) {
                    continue;
                }

                int i;
                // Afterwards i is the index of the first '=', or data.length if there is none.
                for(i = 0; (i < data.length) && (data[i] != '='); i++);

                // prefix stays empty when the message starts with '=' or contains no '=', so the
                // message falls to the dispatch branch.
                if((i != 0) && (i < data.length)) {
                    prefix = new String(data, 0, i);
                }

                i++;
                if(!prefix.equals("GETAVAILABLEGAMES")) {
                    if(prefix.equals("INBOX")) {
                        // Parses the bytes after '=' except the final byte. For the 8 bytes
                        // INBOX=2; it reads 1 byte from index 6, giving 2. With inboxLimit 5, the
                        // loop then drops the oldest entries until the size is 3.
                        int inboxValue = Integer.parseInt(new String(data, i, data.length - i - 1));

                        while (this.inbox.size() > this.inboxLimit - inboxValue) {
                            inbox.removeElementAt(0);
                        }

                        BluetoothServer.getInstance().resendQueued(this);
                    } else {
                        TurnManager.getInstance().transmissionType = 4;

                        // replace the first '=' with a space before dispatching
                        for(int j = 0; j < data.length; j++) {
                            if(data[j] == '=') {
                                data[j] = ' ';
                                break;
                            }
                        }

                        if(prefix.equals("POSTMOVES")) {
                            GameProtocol.getInstance().skipEcho = true;
                        }

                        GameProtocol.getInstance().dispatchMessage(data, data.length, this);
                    }
                } else {
                    this.availableGames = new String(data, i, data.length - i);

                    // In any state but 2, the peer is answered with a games request. In state 2
                    // the list is handed on and this reader shuts down for good.
                    if(this.state != 2) {
                        BluetoothServer.getInstance().sendMessage(this, BluetoothServer.getInstance().buildAvailableGamesRequest());
                    } else {
                        GameProtocol.getInstance().requestAvailableGames(TurnManager.getInstance().getGameId(), GameProtocol.getInstance().listener);
                        this.stop();
                        cancelTimeout();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached once stop has cleared running, so no timer outlives the reader.
        cancelTimeout();
    } 
}
