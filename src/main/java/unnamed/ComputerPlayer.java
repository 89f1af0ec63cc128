package unnamed;

import java.util.Vector;

/**
 * The computer's side of a single game. At the start of its turn it plans a
 * shot from the board (a piece of its colour sent into a pocket, the striker's
 * place on its base line, the angle and the power) and hands the shot out as
 * moves that the canvas plays frame by frame.
 */
public final class ComputerPlayer extends Player2 {

	public boolean turnActive = false;

	private CaromCanvas canvas;

	private Vector moves = new Vector();

	private long readyAt;

	private Vector2 ghost = new Vector2();

	private Pose path = new Pose();

	public ComputerPlayer(int seat, CaromCanvas canvas) {
		super("Computer", seat, false);
		this.canvas = canvas;
	}

	public final void startAiTurn() {
		moves.removeAllElements();
		planShot();
		// a short pause before the striker moves, so the turn can be followed
		readyAt = System.currentTimeMillis() + 800L;
	}

	public final boolean isReadyToMove() {
		return System.currentTimeMillis() >= readyAt;
	}

	public final Move nextMove() {
		while (moves.size() > 1 && ((Move) moves.elementAt(0)).amount <= 0.0F) {
			moves.removeElementAt(0);
		}
		return moves.isEmpty() ? new Move(0, 0.0F) : (Move) moves.elementAt(0);
	}

	public final void endTurn() {
		turnActive = false;
	}

	private void planShot() {
		AimPointer striker = canvas.cueBall;
		float leftX = startX;
		float rightX = 2 * canvas.boardLeft + 2 * canvas.board.getCellWidth() + canvas.tableImage.getWidth() - startX;
		float bestCut = 0.0F;
		float bestX = striker.getRefPixelX();
		PhysicsSprite target = null;
		float targetX = 0, targetY = 0, pocketDistance = 0;

		for (int i = 0; i < canvas.balls.length; i++) {
			PhysicsSprite piece = canvas.balls[i];
			if (piece.stopped || piece.type != colorId) {
				continue;
			}
			for (int p = 0; p < canvas.pockets.length; p++) {
				CornerSprite pocket = canvas.pockets[p];
				path.set(piece.position.x, piece.position.y, pocket.getRefPixelX(), pocket.getRefPixelY());
				if (isBlocked(piece, piece.size)) {
					continue;
				}
				float toPocketX = pocket.getRefPixelX() - piece.position.x;
				float toPocketY = pocket.getRefPixelY() - piece.position.y;
				float toPocket = (float) Math.sqrt(toPocketX * toPocketX + toPocketY * toPocketY);
				// where the striker has to meet the piece to send it to the pocket
				GameUtil.placeBeside(piece, pocket, striker, ghost);
				for (int step = 0; step <= 10; step++) {
					float x = leftX + (rightX - leftX) * step / 10;
					float dx = ghost.x - x;
					float dy = ghost.y - startY;
					// the striker is struck away from its own base line
					if (dy < striker.size * 2) {
						continue;
					}
					float length = (float) Math.sqrt(dx * dx + dy * dy);
					float cut = (dx * toPocketX + dy * toPocketY) / (length * toPocket);
					if (cut <= bestCut) {
						continue;
					}
					path.set(x, startY, ghost.x, ghost.y);
					if (!isBlocked(piece, striker.size)) {
						bestCut = cut;
						bestX = x;
						target = piece;
						targetX = ghost.x;
						targetY = ghost.y;
						pocketDistance = toPocket;
					}
				}
			}
		}

		if (target == null) {
			// no clear shot at a pocket: drive straight into the nearest piece, of its colour if it can
			bestCut = 1.0F;
			target = nearestPiece(bestX, true);
			if (target == null) {
				target = nearestPiece(bestX, false);
			}
			targetX = target == null ? bestX : target.position.x;
			targetY = target == null ? startY + canvas.tableImage.getHeight() / 2 : target.position.y;
			pocketDistance = canvas.tableImage.getWidth() / 2;
		}

		float dx = targetX - bestX;
		float dy = targetY - startY;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		float cosine = Math.max(-0.999F, Math.min(0.999F, dx / length));
		float angle = (float) Math.toDegrees(GameUtil.inverseCos(cosine));

		// speed the piece needs to reach the pocket, then what the striker needs to give it that
		float pieceSpeed = (float) Math.sqrt(2 * GameUtil.friction * pocketDistance) * 1.3F;
		float share = target == null ? 1.0F
				: (1.0F + GameUtil.restitution) * striker.getMass() / (striker.getMass() + target.getMass());
		float contactSpeed = pieceSpeed / (share * bestCut);
		float power = (float) Math.sqrt(contactSpeed * contactSpeed + 2 * GameUtil.friction * length);
		power = Math.max(ProgressBar.referenceWidth / 3, Math.min(ProgressBar.referenceWidth, power));

		float shift = bestX - striker.getRefPixelX();
		moves.addElement(new Move(shift < 0 ? -1 : 1, Math.abs((int) shift)));
		float turn = angle - striker.angle;
		moves.addElement(new Move(turn > 0 ? -2 : 2, Math.abs((int) (turn + (turn > 0 ? 0.5F : -0.5F)))));
		moves.addElement(new Move(3, power));
	}

	private PhysicsSprite nearestPiece(float x, boolean ownColour) {
		PhysicsSprite nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		for (int i = 0; i < canvas.balls.length; i++) {
			PhysicsSprite piece = canvas.balls[i];
			float dx = piece.position.x - x;
			float dy = piece.position.y - startY;
			if (!piece.stopped && dy > canvas.cueBall.size && (!ownColour || piece.type == colorId)
					&& dx * dx + dy * dy < nearestDistance) {
				nearestDistance = dx * dx + dy * dy;
				nearest = piece;
			}
		}
		return nearest;
	}

	private boolean isBlocked(PhysicsSprite piece, float radius) {
		for (int i = 0; i < canvas.balls.length; i++) {
			PhysicsSprite other = canvas.balls[i];
			if (other != piece && !other.stopped && GameUtil.lineHitsCircle(path, other.position, other.size + radius)) {
				return true;
			}
		}
		return false;
	}
}
