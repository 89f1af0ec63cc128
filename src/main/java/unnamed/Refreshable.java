/*
 * One-method callback; SetupScreen's refresh reshows and repaints the navigator.
 */
package unnamed;

public abstract interface Refreshable
{
  public abstract void refresh();
}
