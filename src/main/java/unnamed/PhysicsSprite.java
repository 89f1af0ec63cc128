/*
 * Moves circular sprites across a bounded board, with friction, wall bounces and mass-weighted
 * collisions. Position and velocity are kept as floats, and the sprite's integer reference pixel
 * is synced after each change. update and bounceOffWalls advance the sprite through move, which
 * saves the velocity first so that undoMove can redo the step. collideWith pushes overlapping
 * sprites apart and changes both velocities. reset restores the constructor's state, and toString
 * encodes id, board percentages and the stopped flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PhysicsSprite extends Sprite
{
	public Vector2 velocity;
	public Vector2 previousVelocity;
	public Vector2 stepVector;
	public Vector2 position;
	public float speed;
	public float angle;
	public float size;
	public int type;
	public byte id;
	
	public boolean stopped = false;

	public Vector2 collisionVector = new Vector2();

	public float radiusSum, distance;

	public float minX, minY, maxX, maxY;

	private Vector2 initialVelocity, initialPosition;
	private float initialAngle;

	public PhysicsSprite(Image imgSrc, int frameWidth, int frameHeight, float x, float y, float size, float speed, float angle, int type, float minX, float minY, float maxX, float maxY, byte id)
	{
		super(imgSrc, frameWidth, frameHeight);
		this.id = id;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		position = new Vector2(x,y);
		defineReferencePixel(frameWidth/2,frameHeight/2);
		setRefPixelPosition((int)x,(int)y);
		setFrame(0);

		// Angle is in degrees and y is negated because screen y grows downward: speed 2 at angle
		// 90 gives (0,-2), moving up.
		velocity = new Vector2((float)(speed*Math.cos(Math.toRadians(angle))), -speed*(float)Math.sin(Math.toRadians(angle)));
		previousVelocity = new Vector2(velocity.x, velocity.y);
		stepVector = new Vector2(Math.abs(velocity.x), Math.abs(velocity.y));

		this.angle = angle;
		this.size = size;
		this.type = type;

		initialAngle = angle;
		initialPosition = new Vector2(position.x, position.y);
		initialVelocity = new Vector2(velocity.x, velocity.y);
	}

	/**
	 * The first pass checks bounds and moves once if no wall is hit, then the second pass checks
	 * again. A hit flips one velocity component, clamps that axis and breaks with i below 2. If
	 * neither pass hits, i reaches 2 and undoMove redoes the step at the saved velocity. At most
	 * one axis is corrected per call, and x is checked before y.
	 */
	public final void bounceOffWalls()
	{
		if (stopped)
			return;
		int i;
		for (i = 0; i < 2; i++)
		{
			if(position.x<minX)//wall on left
			{
				velocity.x = -velocity.x;
				position.x = minX;
				break;
			}
			else if(position.x>maxX)//wall on right
			{
				velocity.x = -velocity.x;
				position.x = maxX;
				break;
			}
			if(position.y<minY)//wall on top
			{
				velocity.y = -velocity.y;
				position.y = minY;
				break;
			}
			else if(position.y>maxY)//wall on bottom
			{
				velocity.y = -velocity.y;
				position.y = maxY;
				break;
			}
			//no wall hit on the first pass: move one step
			if (i == 0)
				move();
		}
		//no wall hit on either pass
		if (i == 2)
			undoMove();

		setRefPixelPosition((int)position.x,(int)position.y);
	}

	public final void collideWith(PhysicsSprite otherIn)
	{
		if (stopped)
			return;

		//1. Separate the two circles so they are touching and not overlapping.
		Vector2 mtd, vTemp;

		position.subtractInto(otherIn.position, collisionVector);

		radiusSum = size + otherIn.size;
		distance = collisionVector.length();

		//not touching
		if (distance / radiusSum > 1)
			return;

		//2. Find the minimum translation distance vector
		float magnitude;

		if ((magnitude = collisionVector.length()) != 0)
		{
			// The MTD is the overlap along the centre line: sizes 10 and 10 at distance 15 scale
			// by 5/15, giving a length of 5.
			mtd = collisionVector.scaled(((size + otherIn.size) - magnitude) / magnitude);
		}
		else// if perfectly stacked on each other
		{
			// Coincident centres get the +x axis as normal. With radius sum 20, magnitude is 19
			// and the mtd is (20/19, 0).
			magnitude = (otherIn.size + size) - 1;
			collisionVector.set(otherIn.size + size, 0);
			mtd = collisionVector.scaled(((size + otherIn.size) - magnitude) / magnitude);
		}

		//3. Seperate the circles (position correction) using the MTD, weighted by inverse mass
		float im1 = 1 / getMass();//1 / mass
		float im2 = 1 / otherIn.getMass();//1 / other.mass

		// Each sprite moves by its share of inverse mass, so the lighter one moves further and
		// equal masses each take half the MTD.
		position.add(mtd.scaled(im1 / (im1 + im2)));
		otherIn.position.subtract(mtd.scaled(im2 / (im1 + im2)));

		setRefPixelPosition((int)position.x,(int)position.y);
		otherIn.setRefPixelPosition((int)otherIn.position.x,(int)otherIn.position.y);
		
		//4. Get dot product of MTD and relative speed.
		float vn;

		//relative velocity of the two circles
		vTemp = velocity.minus(otherIn.velocity);

		//relative velocity along the collision normal
		vn = vTemp.dot(mtd.normalize());

		// do nothing if they are moving apart
		if (vn > 0.0f)
			return;

		//5. Calculate collision impulse
		// apply impulse scaled by each ball's inverse mass
		Vector2 impulse = mtd.scaled(-(1.0f + GameUtil.restitution) * vn / (im1 + im2));
		// Only this sprite's stopped flag is checked, so a hidden sprite passed as otherIn is
		// still pushed and given velocity.
		velocity.add(impulse.scaled(im1));
		otherIn.velocity.subtract(impulse.scaled(im2));
	}

	public final void update()
	{
		if (stopped)
			return;

		move();
	}

	public final boolean isMoving()
	{
		if (velocity.x == 0 && velocity.y == 0)
			return false;
		return true;
	}

	/**
	 * Friction cuts speed by at most the speed itself, so it never goes negative: speed 0.3 with
	 * friction 0.5 becomes 0. A zero velocity returns false without moving.
	 */
	public final boolean move()
	{
		previousVelocity.set(velocity.x, velocity.y);

		speed = velocity.length();

		if (speed == 0)
			return false;

		//friction (decelerate)
		velocity.divide(speed);
		speed -= Math.min(GameUtil.friction, speed);
		velocity.scale(speed);

		position.x += velocity.x;
		position.y += velocity.y;

		setRefPixelPosition((int)position.x,(int)position.y);
		return true;
	}

	/**
	 * Takes back the friction-reduced step and retakes it at previousVelocity, which also restores
	 * that velocity.
	 */
	public final void undoMove()
	{
		position.x -= velocity.x;
		position.y -= velocity.y;
		velocity.set(previousVelocity.x, previousVelocity.y);
		position.x += velocity.x;
		position.y += velocity.y;
		setRefPixelPosition((int)position.x,(int)position.y);
	}

	public final void reset()
	{
		show();
		angle = initialAngle;
		position.set(initialPosition.x, initialPosition.y);
		velocity.set(initialVelocity.x, initialVelocity.y);
		setRefPixelPosition((int)position.x,(int)position.y);
		setFrame(0);		
	}

	/**
	 * While stopped, update, bounceOffWalls and collideWith on this sprite return at once.
	 */
	public final void hide()
	{
		stopped = true;
		setVelocityPolar(0f, angle);
		setVisible(false);
	}

	public final void show()
	{
		stopped = false;
		setVisible(true);
	}

	/**
	 * 0 and 360 degrees give the same direction.
	 */
	public final void setVelocityPolar(float speed, float angle)
	{
		if (angle == 0f)
			angle = 360f;
		//set the velocity
		velocity.set(speed * (float)Math.cos(Math.toRadians(angle)), -speed * (float)Math.sin(Math.toRadians(angle)));
	}

	/**
	 * Adds one unit step in the angle's direction per loop pass and ignores speed. Duration 2.5
	 * runs 3 passes, and zero or negative leaves a zero vector.
	 */
	public final void computeDisplacement(Vector2 target, float duration)
	{
		target.x = 0f;
		target.y = 0f;
		//unit vector in the direction of the angle
		stepVector.set(1f * (float)Math.cos(Math.toRadians(angle)), -1f * (float)Math.sin(Math.toRadians(angle)));

		for (int i = 0 ; i < duration ; i++)
		{
			target.x += stepVector.x;
			target.y += stepVector.y;
		}
	}

	public final float getMass()
	{
		return size*size*size/1000f;
	}

	public final byte getColumn()
	{
		// The column is a percentage of the table image width, measured from the board's left edge
		// plus one cell. A fraction above .5 rounds up, so 12.7 gives 13 and 12.5 gives 12.
		// Negative values truncate toward zero.
		float col = (getRefPixelX() - GameConfig.midlet.playCanvas.boardLeft - GameConfig.midlet.playCanvas.board.getCellWidth()) * 100f / GameConfig.midlet.playCanvas.tableImage.getWidth();
		return (byte)((col % 1f) > .5f ? col + 1f : col);
	}
	
	public final byte getRow()
	{
		float row = (getRefPixelY() - GameConfig.midlet.playCanvas.boardTop - GameConfig.midlet.playCanvas.board.getCellHeight()) * 100f / GameConfig.midlet.playCanvas.tableImage.getHeight();
		return (byte)((row % 1f) > .5f ? row + 1f : row);
	}

	public String toString()
	{
		// These percentages are truncated, not rounded, so they can differ by one from getColumn
		// and getRow.
		return "" + id + 
			GameProtocol.listSeparator + (int)(((getRefPixelX() - GameConfig.midlet.playCanvas.boardLeft - GameConfig.midlet.playCanvas.board.getCellWidth()) * 100f / GameConfig.midlet.playCanvas.tableImage.getWidth())) +
			GameProtocol.listSeparator + (int)(((getRefPixelY() - GameConfig.midlet.playCanvas.boardTop - GameConfig.midlet.playCanvas.board.getCellHeight()) * 100f / GameConfig.midlet.playCanvas.tableImage.getHeight())) +
			GameProtocol.listSeparator + (stopped ? "1" : "0");
	}
}
