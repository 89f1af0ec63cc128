/*
 * Text entry callback; both accept and cancel pass the text along.
 */
package unnamed;

public abstract interface TextCallback
{
  public abstract void onAccept(String text);

  public abstract void onCancel(String text);
}
