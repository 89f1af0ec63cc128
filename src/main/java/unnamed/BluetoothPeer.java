/*
 * Holds a service record, a display name and a connection. The constructor keeps only the record
 * and name, ignoring id, index and device, so connection starts null.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;

public final class BluetoothPeer
{
  public ServiceRecord serviceRecord;
  public String name;
  public Connection connection;

  public BluetoothPeer(int id, ServiceRecord serviceRecord, int index, RemoteDevice device, String name)
  {
    this.serviceRecord = serviceRecord;
    this.name = name;
  }
}
