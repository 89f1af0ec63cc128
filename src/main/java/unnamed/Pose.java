package unnamed;

public final class Pose
{
  public Vector2 start = new Vector2();
  public Vector2 end = new Vector2();

  public final void set(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    this.start.set(paramFloat1, paramFloat2);
    this.end.set(paramFloat3, paramFloat4);
  }
}
