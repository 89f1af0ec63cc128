/*
 * Callback contract: implementers receive the originating object and a command string.
 */
package unnamed;

public abstract interface ActionListener
{
  public abstract void onAction(Object source, String command);
}
