package unnamed;

/**
 * One step of the computer's shot: -2 angle +1 degree, 2 angle -1 degree,
 * -1 / 1 striker left / right, 3 strike with power amount, 0 pass.
 */
public final class Move {
	public int kind;
	public float amount;

	public Move(int kind, float amount) {
		this.kind = kind;
		this.amount = amount;
	}
}
