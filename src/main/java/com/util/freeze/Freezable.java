package com.util.freeze;

/**
 * Holds a mutable/immutable state; the check methods throw a FreezeException
 * when the instance is not in the expected state.
 */
public class Freezable  {

	/**
	 * Once false, nothing in this class sets it back to true, so the immutable state is one-way.
	 */
	private boolean mutable;

	public Freezable() {
		mutable = true;
	}
	
	public Freezable(boolean mutable) {
		this.mutable = mutable;
	}

	/**
	 * Irreversible: no method here returns the instance to the mutable state.
	 */
	public void makeImmutable() {
		mutable = false;
	}

	public final boolean isImmutable() {
		return !mutable;
	}
	
	public final boolean isMutable() {
		return mutable;
	}
	
	/**
	 * Throws if this instance has already been made immutable.
	 */
	public final void checkMutable() {
		if (!mutable) {
			throw new FreezeException("immutable instance");
		}
	}

	/**
	 * Throws if this instance is still mutable.
	 */
	public final void checkImmutable() {
		if (mutable) {
			throw new FreezeException("mutable instance");
		}
	}

}
