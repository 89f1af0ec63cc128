/*
 * Finds peers over Bluetooth and keeps an L2CAP link to the chosen one for a two-player game.
 * startInquiry clears the shared static lists and runs a device inquiry. On completion, a timer
 * task calls searchServices for each device in turn; each call blocks on searchLock until the
 * listener reports the search done, and matching services become BluetoothPeer entries pushed to
 * serviceListener. connect then starts a reader thread, which opens or reopens the link and passes
 * newer sequenced messages to GameProtocol, and a heartbeat thread, which polls the peer every
 * second. Sends and reads share one consecutive-failure counter that stops the link after four
 * failures in a row.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class BluetoothConnector {
	
	/**
	 * The only UUID in the service search set, so only records advertising it are reported.
	 */
	public UUID serviceUuid;
    /**
     * Service searches run on this timer's thread after an inquiry, off the Bluetooth callback
     * thread, so they can block one after another.
     */
    public Timer inquiryTimer;
    /**
     * searchServices waits on this lock, and every listener's serviceSearchCompleted notifies it.
     */
    public Object searchLock;
    /**
     * The device and class lists are static and appended together, so the same index refers to the
     * same device in both.
     */
    public static Vector discoveredDevices = new Vector();
    public static Vector deviceClasses = new Vector();
    /**
     * Records in the order they were found; each BluetoothPeer stores its record's index here.
     * startInquiry does not clear this list, so indices keep growing across searches.
     */
    public Vector serviceRecords;
    /**
     * The peer list handed to the screen, kept unique by friendly name compared without case.
     */
    public static Vector discoveredServices = new Vector();
    /**
     * GIAC is used both as this device's discoverable mode and as the inquiry access code.
     */
    public int inquiryAccessCode;
    public UUID[] searchUuids;
    private LocalDevice localDevice;
    private DiscoveryAgent discoveryAgent;
    public static BluetoothConnector instance;
    /**
     * Dereferenced without a null check by the search callbacks and by startListening, so it has
     * to be set before discovery completes or connect is called.
     */
    public BluetoothDevicesScreen serviceListener;

    
    public BluetoothConnector()
    {
    	// The false flag parses the hex string as a full 128-bit UUID rather than a short one.
    	this.serviceUuid = new UUID("739f79a68d64c1093b820e674510b90a", false);
        this.inquiryTimer = new Timer();
        this.searchLock = new Object();
        this.serviceRecords = new Vector();
        this.searchUuids = null;
        GameProtocol.getInstance().newFormat = false;
        this.inquiryAccessCode = DiscoveryAgent.GIAC;
        final UUID[] searchUuids2 = new UUID[1];
        searchUuids2[0] = this.serviceUuid; 
        this.searchUuids = searchUuids2;
    }
    
    
    /**
     * Created on first call and shared afterwards; the static lists above are shared by any
     * instance.
     */
    public static BluetoothConnector getInstance() {
		if ( instance == null ) instance = new BluetoothConnector();
		return instance;
	}
    
    /**
     * Asks the discovery agent to cancel the inquiry and ignores any exception. Nothing happens
     * before startInquiry has created the agent.
     */
    public final void cancelInquiry() {
        try {
            if (this.discoveryAgent != null) {
                // The listener passed here has the same bodies as the one in startInquiry.
                this.discoveryAgent.cancelInquiry(new DiscoveryListener() {
                	private final BluetoothConnector owner;
                	
                	{
                		this.owner = BluetoothConnector.this;
                	}
                	
                    public final void deviceDiscovered(final RemoteDevice remoteDevice, final DeviceClass deviceClass) {
                        if (BluetoothConnector.discoveredDevices.indexOf(remoteDevice) == -1) {
                            BluetoothConnector.discoveredDevices.addElement(remoteDevice);
                            BluetoothConnector.deviceClasses.addElement(deviceClass);
                        }
                    }
                    
                    public final void serviceSearchCompleted(final int n, final int n2) {
                        if (n2 == DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
                            BluetoothConnector.getServiceListener(this.owner).setDevices(BluetoothConnector.discoveredServices);
                        }
                        synchronized (this.owner.searchLock) {
                            this.owner.searchLock.notifyAll();
                        }
                    }
                    
                    public final void servicesDiscovered(final int transactionId, final ServiceRecord[] array) {
                        this.owner.transactionId = transactionId;
                        for (int i = 0; i < array.length; ++i) {
                            final ServiceRecord serviceRecord = array[i];
                            final RemoteDevice hostDevice = serviceRecord.getHostDevice();
                            try {
                                final String friendlyName = hostDevice.getFriendlyName(false);
                                if (BluetoothConnector.findService(this.owner, friendlyName) == null) {
                                    this.owner.serviceRecords.addElement(serviceRecord);
                                    final BluetoothPeer bluetoothPeer = new BluetoothPeer(transactionId, serviceRecord, this.owner.serviceRecords.size() - 1, hostDevice, friendlyName);
                                    BluetoothConnector.discoveredServices.addElement(bluetoothPeer);
                                }
                            }
                            catch (IOException ex) {
                            }
                        }
                    }
                    
                    public final void inquiryCompleted(final int n) {
                        this.owner.inquiryTimer.schedule(new TimerTask() {
                        	public final void run() {
                                if (BluetoothConnector.discoveredDevices.size() <= 0) {
                                    BluetoothConnector.discoveredServices.removeAllElements();
                                    BluetoothConnector.getServiceListener(owner).setDevices(BluetoothConnector.discoveredServices);
                                }
                                for (int i = 0; i < BluetoothConnector.discoveredDevices.size(); ++i) {
                                    final RemoteDevice device = (RemoteDevice)BluetoothConnector.discoveredDevices.elementAt(i);
                                    owner.searchServices(device);
                                }
                            }
                        }, 100L);
                    }
                });
            }
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * Cancels using the transaction id most recently stored by a servicesDiscovered callback;
     * errors are ignored.
     */
    public final void cancelServiceSearch() {
        try {
            if (this.discoveryAgent != null) {
                this.discoveryAgent.cancelServiceSearch(this.transactionId);
            }
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * A linear, case-insensitive scan that returns the first peer with that name, or null.
     */
    private static BluetoothPeer findServiceByName(final String s) {
        for (int i = 0; i < discoveredServices.size(); ++i) {
            final BluetoothPeer bluetoothPeer = (BluetoothPeer)discoveredServices.elementAt(i);
            if (bluetoothPeer.name.equalsIgnoreCase(s)) {
                return bluetoothPeer;
            }
        }
        return null;
    }
    
    public final void startInquiry() {
        try {
            // Only the three static lists are cleared, so a fresh inquiry starts from an empty
            // device and peer list.
            discoveredDevices.removeAllElements();
            deviceClasses.removeAllElements();
            discoveredServices.removeAllElements();
            this.localDevice = LocalDevice.getLocalDevice();
            // Making this phone discoverable too lets the other player find it while it searches.
            this.localDevice.setDiscoverable(this.inquiryAccessCode);
            this.discoveryAgent = this.localDevice.getDiscoveryAgent();
            this.discoveryAgent.startInquiry(this.inquiryAccessCode, new DiscoveryListener() {
            	private final BluetoothConnector owner;
            	
            	{
            		this.owner = BluetoothConnector.this;
            	}
            	
                // indexOf uses equals, so a device reported twice is stored once and the class
                // list stays aligned with it.
                public final void deviceDiscovered(final RemoteDevice device, final DeviceClass cls) {
                    if (BluetoothConnector.discoveredDevices.indexOf(device) == -1) {
                        BluetoothConnector.discoveredDevices.addElement(device);
                        BluetoothConnector.deviceClasses.addElement(cls);
                    }
                }
                
                // Only a fully completed search refreshes the screen. Other results, such as no
                // records, an error, an unreachable device or termination, still notify the lock
                // so the waiting searchServices call returns.
                public final void serviceSearchCompleted(final int transId, final int result) {
                    if (result == DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
                        BluetoothConnector.getServiceListener(this.owner).setDevices(BluetoothConnector.discoveredServices);
                    }
                    synchronized (this.owner.searchLock) {
                        this.owner.searchLock.notifyAll();
                    }
                }
                
                public final void servicesDiscovered(final int transId, final ServiceRecord[] services) {
                    // Kept so cancelServiceSearch can cancel this search.
                    this.owner.transactionId = transId;

                    for (int i = 0; i < services.length; ++i) 
                    {
                        final ServiceRecord serviceRecord = services[i];
                        final RemoteDevice hostDevice = serviceRecord.getHostDevice();
                        try {
                            RemoteDevice remoteDev = hostDevice;
                            // The false argument lets the stack return a cached name instead of
                            // asking the device again. If reading the name fails, only that record
                            // is skipped.
                            final String friendlyName = remoteDev.getFriendlyName(false);
                            // Duplicates are matched by name, so two devices with the same
                            // friendly name appear once.
                            if (BluetoothConnector.findService(this.owner, friendlyName) == null) {
                                this.owner.serviceRecords.addElement(serviceRecord);
                                // The peer's index is that of the record just added; with two
                                // records already stored, the new peer gets index 2.
                                final BluetoothPeer bluetoothPeer2 = new BluetoothPeer(transId, serviceRecord, this.owner.serviceRecords.size() - 1, hostDevice, friendlyName);
                                BluetoothConnector.discoveredServices.addElement(bluetoothPeer2);
                            }
                        }
                        catch (IOException ex) {
                        }
                    }
                }
                
                // After a 100 ms delay, the timer thread searches each found device in order.
                // Because searchServices blocks, the searches never overlap. With no devices, an
                // empty list is pushed so the screen still receives a result.
                public final void inquiryCompleted(final int n) {
                    this.owner.inquiryTimer.schedule(new TimerTask() {
                        public final void run() {
                            if (BluetoothConnector.discoveredDevices.size() <= 0) {
                                BluetoothConnector.discoveredServices.removeAllElements();
                                BluetoothConnector.getServiceListener(owner).setDevices(BluetoothConnector.discoveredServices);
                            }
                            for (int i = 0; i < BluetoothConnector.discoveredDevices.size(); ++i) {
                                final RemoteDevice device = (RemoteDevice)BluetoothConnector.discoveredDevices.elementAt(i);
                                owner.searchServices(device);
                            }
                        }
                    }, 100L);
                }
            });
        }
        catch (BluetoothStateException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Searches one device for the service UUID and blocks the caller until that search's
     * completion callback notifies searchLock. An exception from starting the search returns at
     * once without waiting.
     */
    public final void searchServices(final RemoteDevice remoteDevice) {
        try {
        	DiscoveryAgent discoveryAgent = this.discoveryAgent;
            final UUID[] searchUuids = this.searchUuids;
            // This listener has the same bodies as startInquiry's; only serviceSearchCompleted and
            // servicesDiscovered are reached by a service search.
            final DiscoveryListener discoveryListener = new DiscoveryListener() {
            	private final BluetoothConnector owner;
            	
            	{
            		this.owner = BluetoothConnector.this;
            	}
            	
                public final void deviceDiscovered(final RemoteDevice remoteDevice, final DeviceClass deviceClass) {
                    if (BluetoothConnector.discoveredDevices.indexOf(remoteDevice) == -1) {
                        BluetoothConnector.discoveredDevices.addElement(remoteDevice);
                        BluetoothConnector.deviceClasses.addElement(deviceClass);
                    }
                }
                
                public final void serviceSearchCompleted(final int n, final int n2) {
                    if (n2 == DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
                        BluetoothConnector.getServiceListener(this.owner).setDevices(BluetoothConnector.discoveredServices);
                    }
                    synchronized (this.owner.searchLock) {
                        this.owner.searchLock.notifyAll();
                    }
                }
                
                public final void servicesDiscovered(final int transactionId, final ServiceRecord[] array) {
                    this.owner.transactionId = transactionId;
                    for (int i = 0; i < array.length; ++i) {
                        final ServiceRecord serviceRecord = array[i];
                        final RemoteDevice hostDevice = serviceRecord.getHostDevice();
                        try {
                            final String friendlyName = hostDevice.getFriendlyName(false);
                            if (BluetoothConnector.findService(this.owner, friendlyName) == null) {
                                this.owner.serviceRecords.addElement(serviceRecord);
                                final BluetoothPeer bluetoothPeer = new BluetoothPeer(transactionId, serviceRecord, this.owner.serviceRecords.size() - 1, hostDevice, friendlyName);

                                BluetoothConnector.discoveredServices.addElement(bluetoothPeer);
                            }
                        }
                        catch (IOException ex) {
                        }
                    }
                }
                
                public final void inquiryCompleted(final int n) {
                	this.owner.inquiryTimer.schedule(new TimerTask() {
                        public final void run() {
                            if (BluetoothConnector.discoveredDevices.size() <= 0) {
                                BluetoothConnector.discoveredServices.removeAllElements();
                                BluetoothConnector.getServiceListener(owner).setDevices(BluetoothConnector.discoveredServices);
                            }
                            for (int i = 0; i < BluetoothConnector.discoveredDevices.size(); ++i) {
                                final RemoteDevice device = (RemoteDevice)BluetoothConnector.discoveredDevices.elementAt(i);
                                owner.searchServices(device);
                            }
                        }
                    }, 100L);
                }
            };
            // The lock is taken before the search starts. A completion arriving quickly must wait
            // for wait() to release the lock before it can notify, so the signal cannot be lost.
            synchronized (this.searchLock) {
                // A null attribute set asks only for the default attributes of records matching
                // the search UUIDs.
                discoveryAgent.searchServices(null, searchUuids, remoteDevice, discoveryListener);
                try {
                    this.searchLock.wait();
                }
                catch (InterruptedException ex) {}
            }
        }
        catch (BluetoothStateException ex) {
        }
        catch (IOException ex) {
        }
    }
    
    /**
     * The highest sequence number accepted from the peer. It is echoed in INBOX polls and reset to
     * 0 by disconnect, so a new session accepts numbers from 1.
     */
    private int lastSequence = 0;
    /**
     * sendIndex and receiveIndex are copy-loop counters kept as fields.
     */
    private int sendIndex;
    private int receiveIndex;
    /**
     * Counts consecutive failures across sendMessage, sendBytes and readMessage. Any success
     * resets it, and reaching 4 stops the link and notifies the protocol listener.
     */
    private int failureCount;
    public int transactionId;
    public BluetoothPeer currentDevice;
    /**
     * Both flags are volatile because the reader and heartbeat threads poll them. connected is set
     * by sendQueuedMessages and cleared on read errors or disconnect; stopped is set by stop and
     * disconnect and cleared by startListening.
     */
    public volatile boolean connected = false;
    public volatile boolean stopped = false;
    /**
     * A FIFO of strings that sendQueuedMessages flushes each time a connection is opened.
     */
    private Vector outgoingMessages = new Vector();


    /**
     * Stores the peer before startListening, whose reader thread opens the connection from
     * currentDevice.serviceRecord.
     */
    public final void connect(final BluetoothPeer currentDevice) {
    	this.currentDevice = currentDevice;
        GameProtocol.getInstance().newFormat = false; // this phone joins, though it may have hosted a game since
        startListening();
        new Thread() {
        	private final BluetoothConnector owner;
        	
        	
        	{
                  owner = BluetoothConnector.this;
               }
        	
            public final void run() {
            	
            	// The heartbeat idles in one-second steps while disconnected. Once connected, it
            	// sends a poll every second carrying the last accepted sequence; with lastSequence
            	// 12, the text is "INBOX=12=". It ends only when stopped is set.
            	while (!owner.stopped) {
	             if(!owner.connected)
	             {
	            	 try {
	            		 Thread.sleep(1000);
	            	 }
	            	 catch(Exception e)
	            	 {
	            		 
	            	 }
	             }
	           else
	           {
	            	   
	                    owner.sendMessage((L2CAPConnection) owner.currentDevice.connection, "INBOX=" + BluetoothConnector.getLastSequence(owner) + "=");
	                    try {
	                   	 Thread.sleep(1000);
	                    }
	                    catch(Exception e)
	                    {
	                   	 
	                    }
	            	    
	            	}    
                 }
            	
           }
          
        }.start();
       
    }
    
    /**
     * Marks the link connected, then sends the queued messages oldest first with a 20 ms gap. The
     * count is read once, and index 0 is removed each time, so the loop empties the queue in
     * order.
     */
    private void sendQueuedMessages()
    {
      connected = true;
      int count = outgoingMessages.size();
      if (count > 0)
      {
              for (int i = 0; i < count; i++)
              {
                String message = outgoingMessages.elementAt(0).toString();
                outgoingMessages.removeElementAt(0);
                sendMessage((L2CAPConnection)currentDevice.connection, message);
                try
                {
                	Thread.sleep(20);
                }
                catch (Exception e) {}
              }
      }
    }
    

    

    /**
     * stopped is cleared before the thread starts so that reconnect's loop and the read loop can
     * run.
     */
    private void startListening()
    {
      stopped = false;
      new Thread()
      {
    	  private final BluetoothConnector owner;
    	  
    	  {
        	  owner = BluetoothConnector.this;
          }
    	  
        public final void run()
        {
          // Blocks until a connection opens or reconnect gives up. If it gives up, connected stays
          // false, the read loop is skipped and the thread ends.
          owner.reconnect();
          BluetoothConnector.getServiceListener(owner).startDiscovery();
          int count = 0;
         
          while (owner.connected && !owner.stopped)
          {
              try
              {
                  byte[] message = owner.readMessage((L2CAPConnection)owner.currentDevice.connection, 0);
                  // readMessage returns a single zero byte when a receive fails, and the first
                  // test discards it. A real message must end with the messageEnd byte.
                  if ((message[0] != 0) && (message[(message.length - 1)] == GameUtil.messageEnd))
                  {
                      // Scans back for the separator before the sequence. For a payload
                      // "MOVE|12|", where | is messageEnd and the length is 8, the scan stops at
                      // index 4. The sequence text is then 2 bytes from index 5, which is "12".
                      int tabPos = message.length - 2;
                      while ((tabPos > 0) && (message[tabPos] != GameUtil.messageEnd)) {
                        tabPos--;
                      }
                      // tabPos > 0 requires some payload before the separator, and tabPos <
                      // length-2 requires at least one sequence digit.
                      if ((tabPos > 0) && (tabPos < message.length - 2))
                      {
                        String sequence = new String(message, tabPos + 1, message.length - 2 - tabPos);
                        int value = Integer.parseInt(sequence);
                        // Only strictly newer sequence numbers are handled, so repeated or
                        // out-of-order messages are dropped.
                        if (value > BluetoothConnector.getLastSequence(owner))
                        {
                          BluetoothConnector.setLastSequence(owner, value);
                          GameProtocol.getInstance().handleIncoming(message, tabPos);
                        }
                      }
                  }

              }
              catch (Exception e)
              {
                  // Any exception here, including a non-numeric sequence from parseInt, marks the
                  // shared instance disconnected and retries the connection, unless stop was
                  // called.
                  e.printStackTrace();
                  if (!owner.stopped)
                  {
                    BluetoothConnector.getInstance().connected = false;
                    BluetoothConnector.getInstance().reconnect();
                  }
                
              }
          }

        }
      }.start();
    }
    
    public final void stop()
    {
      stopped = true;
    }
    
    /**
     * Retries the connection every 5 s until it connects, stopped is set, or waiting would exceed
     * 180 s. Failures 1 to 36 each sleep, bringing the total to 180000 ms. The 37th failure pushes
     * the total to 185000, which calls stop and returns.
     */
    public final void reconnect()
    {
      long totalTime = 0L;
      long milliseconds = 5000L;
      long maxTotalMillis = 180000L;
      while ((!connected) && (!stopped))
      {

        if (!openConnection(this.currentDevice.serviceRecord))
        {
          try
          {
            totalTime += milliseconds;
            if (totalTime > maxTotalMillis)
            {
              stop();
              return;
            }
            Thread.sleep(milliseconds);
          }
          catch (Exception e)
          {
            String erromsg = "Reconnect"+e.getMessage();
          }
        }
      }
    }
    
    private boolean openConnection(ServiceRecord rec)
    {
      try
      {
        // 0 is NOAUTHENTICATE_NOENCRYPT and false means this side need not be master. The
        // connection is stored before sendQueuedMessages because that method sends on it; any
        // exception returns false and leaves the old connection field.
        String url = rec.getConnectionURL(0, false);
        Connection conn = Connector.open(url);
        
        this.currentDevice.connection = conn;
        sendQueuedMessages();
        return true;
      }
      catch (Exception e) {}
      return false;
    }
    
    public final void disconnect()
    {
      // Stops both threads' loops, forgets the sequence and queued messages, and then closes the
      // connection. Exceptions while closing are ignored.
      stopped = true;
      connected = false;
      lastSequence = 0;
      outgoingMessages.removeAllElements();
      try
      {
        if (this.currentDevice.connection != null)
        {
          this.currentDevice.connection.close();
          this.currentDevice.connection = null;
        }
      }
      catch (Exception e) {}
    }
    
    /**
     * Sleeps for the given pause, then blocks for one packet no larger than the receive MTU and
     * returns exactly the bytes received. Failures are absorbed here rather than thrown: they
     * count toward failureCount and yield the single zero byte.
     */
    public final byte[] readMessage(L2CAPConnection conn, int pause)  throws Exception{
      byte[] ret = null;
      try
      {
        pause(pause);
        byte[] buffer = new byte[conn.getReceiveMTU()];
        int bytesRead = conn.receive(buffer);
        byte[] message = new byte[bytesRead];
        for (receiveIndex = 0; receiveIndex < bytesRead; receiveIndex = receiveIndex + 1) {
          message[receiveIndex] = buffer[receiveIndex];
        }
        this.failureCount = 0;
        return message;
      }
      catch (Exception e)
      {
        failureCount++;
        // The fourth consecutive failure, when failureCount reaches 4, stops the link and tells
        // the protocol listener.
        if (this.failureCount > 3)
        {
          stop();
          GameProtocol.getInstance().listener.onConnectionFailed();
        }
        ret = new byte[1];
        ret[0] = 0;
      }
      return ret;
    }
    
    public final void sendMessage(final L2CAPConnection conn, final String message)
    {
        try
        {
            // The text is encoded with the platform default charset and sent as one packet only if
            // it fits the transmit MTU. A longer message is not sent and does not change
            // failureCount.
            byte[] data = message.getBytes();
            int mtu = conn.getTransmitMTU();
            if (data.length <= mtu) {
                conn.send(data);
                failureCount = 0;
            }
        }
        catch (Exception e)
        {
            failureCount++;
            if (failureCount > 3)
            {
                stop();
                GameProtocol.getInstance().listener.onConnectionFailed();
            }
        }
    }
    
    /**
     * Sends the first count bytes of data as one packet when count fits the transmit MTU. Failures
     * are counted the same way as in sendMessage.
     */
    public final void sendBytes(L2CAPConnection conn, byte[] data, int count)  {
        try
        {
            int mtu = conn.getTransmitMTU();
            if (count <= mtu)
            {
                byte[] message = new byte[count];
                for (sendIndex = 0; sendIndex < count; sendIndex = sendIndex + 1) {
                    message[sendIndex] = data[sendIndex];
                }
                conn.send(message);
                failureCount = 0;
            }
        }
        catch (Exception e)
        {
            this.failureCount++;
            if (this.failureCount > 3)
            {
                stop();
                GameProtocol.getInstance().listener.onConnectionFailed();
            }
        }
    }
    
    
    /**
     * A pause of zero or less returns at once, and an interrupt ends the sleep early.
     */
    private static void pause(final int millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            }
            catch (InterruptedException ex) {}
        }
    }

    /**
     * Delegates to the name search over the static peer list.
     */
    public static BluetoothPeer findService(final BluetoothConnector bluetoothConnector, final String s) {
        return findServiceByName(s);
    }
    
    /**
     * Static accessors the inner listener and thread classes use to reach the connector's fields.
     */
    public static BluetoothDevicesScreen getServiceListener(final BluetoothConnector bluetoothConnector) {
        return bluetoothConnector.serviceListener;
    }
    
    public static int getLastSequence(final BluetoothConnector bluetoothConnector) {
        return bluetoothConnector.lastSequence;
    }
    
    /**
     * Returns the stored value, so it can be used inside an expression.
     */
    public static int setLastSequence(final BluetoothConnector bluetoothConnector, final int lastSequence) {
        return bluetoothConnector.lastSequence = lastSequence;
    }
}
