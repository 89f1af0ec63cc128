/*
 * Holds a start and an end point as two Vector2 values, set together by set.
 */
package unnamed;

public final class Pose
{
  public Vector2 start = new Vector2();
  public Vector2 end = new Vector2();

  public final void set(float startX, float startY, float endX, float endY)
  {
    this.start.set(startX, startY);
    this.end.set(endX, endY);
  }
}
