/*
 * Runs a value-producing method on the AWT Event Dispatch Thread and keeps its result in a field.
 * A caller picks one of the type codes and passes it to retrieveValue. That call stores the code
 * and hands the inner runnable to EventQueueUtilities.invokeAndWait. The runnable then calls the
 * matching overridden value method and writes its result into the field of the same type. The type
 * code and the result fields are the state shared between the caller's thread and the event
 * thread.
 */
package com.telteno.common.awt;

/**
 * ValueRetriever retrieves a value in the AWT Event Dispatch Thread.
 * Subclasses override the value method of the needed type (for instance
 * {@link #intValue()}); <code>retrieveValue</code> calls that method
 * synchronously in the AWT Event Dispatch Thread and stores its result.
 */
public abstract class ValueRetriever implements Runnable {
	
	/**
	 * Type codes read by the switch in valueRetriever; each one selects which value method is
	 * called and which result field receives its output.
	 */
	static final int BYTE_TYPE = 0;
	static final int SHORT_TYPE = 1;
	static final int CHAR_TYPE = 2;
	static final int INT_TYPE = 3;
	static final int LONG_TYPE = 4;
	static final int BOOLEAN_TYPE = 5;
	static final int FLOAT_TYPE = 6;
	static final int DOUBLE_TYPE = 7;
	static final int OBJECT_TYPE = 8;
	/**
	 * Set by retrieveValue just before dispatch and read inside valueRetriever.
	 */
	private int type;

	/**
	 * Only the field for the requested type is written on each retrieval; the others keep whatever
	 * they held before.
	 */
	byte byteResult;
	short shortResult;
	char charResult;
	int intResult;
	long longResult;
	boolean booleanResult;
	float floatResult;
	double doubleResult;
	Object objectResult;

	/**
	 * Empty; the retrieval goes through valueRetriever, not through this run method.
	 */
	public void run() {
	}

	public byte byteValue() {
		return 0;
	}

	public short shortValue() {
		return (short) 0;
	}

	public char charValue() {
		return (char) 0;
	}

	public int intValue() {
		return 0;
	}

	public long longValue() {
		return 0;
	}

	public boolean booleanValue() {
		return false;
	}

	public float floatValue() {
		return 0F;
	}

	public double doubleValue() {
		return 0D;
	}

	public Object objectValue() {
		return null;
	}

	Runnable valueRetriever = new Runnable() {
		public void run() {
			// There is no default branch, so a code outside 0..8 calls nothing and leaves every
			// result field unchanged.
			switch (type) {
				case BYTE_TYPE :
					byteResult = byteValue();
					break;
				case SHORT_TYPE :
					shortResult = shortValue();
					break;
				case CHAR_TYPE :
					charResult = charValue();
					break;
				case INT_TYPE :
					intResult = intValue();
					break;
				case LONG_TYPE :
					longResult = longValue();
					break;
				case BOOLEAN_TYPE :
					booleanResult = booleanValue();
					break;
				case FLOAT_TYPE :
					floatResult = floatValue();
					break;
				case DOUBLE_TYPE :
					doubleResult = doubleValue();
					break;
				case OBJECT_TYPE :
					objectResult = objectValue();
					break;
			}
		}
	};

	final void retrieveValue(int type) {
		this.type = type;
		EventQueueUtilities.invokeAndWait(valueRetriever);
	}
}
