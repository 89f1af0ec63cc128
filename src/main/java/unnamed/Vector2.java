/*
 * Mutable 2D float vector with two styles of operation: minus and scaled allocate a new result,
 * subtractInto writes into a vector the caller supplies, and add, subtract, scale, divide and
 * normalize change the receiver in place. The x and y fields are public, so callers read and write
 * them directly.
 */
package unnamed;

public final class Vector2 {
    public float x, y;

    public Vector2() {
        this.x = 0;
        this.y = 0;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float dot(Vector2 v) {
        return this.x * v.x + this.y * v.y;
    }

    public final float length() {
        return (float)Math.sqrt(this.x * this.x + this.y * this.y);
    }

    public final Vector2 minus(Vector2 v) {
        Vector2 result = new Vector2();
        result.x = this.x - v.x;
        result.y = this.y - v.y;
        return result;
    }

    /**
     * Stores this minus v in result without allocating; result may be this or v, because each
     * component is read before that same component is written.
     */
    public final void subtractInto(Vector2 v, Vector2 result) {
        result.x = this.x - v.x;
        result.y = this.y - v.y;
    }

    public final Vector2 scaled(float s) {
        Vector2 result = new Vector2();
        result.x = this.x * s;
        result.y = this.y * s;
        return result;
    }

    public final void add(Vector2 v) {
        this.x += v.x;
        this.y += v.y;
    }

    public final void subtract(Vector2 v) {
        this.x -= v.x;
        this.y -= v.y;
    }

    public final void scale(float s) {
        this.x *= s;
        this.y *= s;
    }

    public final void divide(float d) {
        this.x /= d;
        this.y /= d;
    }

    /**
     * Scales to unit length and returns this for chaining, so (3,4) becomes (0.6,0.8); a
     * zero-length vector stays (0,0) instead of dividing by zero.
     */
    public final Vector2 normalize() {
        float len = this.length();
        if (len != 0) {
            this.x /= len;
            this.y /= len;
        } else {
            this.x = 0;
            this.y = 0;
        }
        return this;
    }

    public final String toString() {
        return "X: " + x + " Y: " + y;
    }
}
