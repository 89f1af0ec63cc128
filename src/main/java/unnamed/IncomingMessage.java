package unnamed;

/**
 * Holds a byte buffer together with an offset and a length.
 */
public final class IncomingMessage  {

	public byte [] data;
	public int offset;
	public int length;
	
	/**
	 * frame is not kept; only the buffer and its range are.
	 */
	public IncomingMessage(CaromCanvas frame, byte [] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}
	
}
