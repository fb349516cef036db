package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Kind of a raw data transfer: 3 database records, 6 core dump, 7 I/O statistics.
 */
public class RawDataTransferType extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes an empty RawDataTransferType.
	 */
	public RawDataTransferType() {
		super(0);
	}

	/**
	 * Makes a RawDataTransferType holding the given code.
	 * @param value the code
	 */
	public RawDataTransferType(int value) {
		super(value);
	}
}
