package lanviLix.util;

/**
 Hash table of integers indexing an object.

 This class is similar to the Java Hashtable class, except the keys are integers.

 The table is implemented as an array of HashEntries, where each array index
 contains a linked list of HashEntries.  The method to find an index from a key is
 not guaranteed to find a unique index for all keys, and the linked list will
 handle keys that are the same.
<ul>
<li> clear:  This doesn't delete the elements, allowing the garbage collector to remove it
<li> contains: to be implemented
</ul>

The following methods found in Hashtable have been excluded:
<ul>
<li> elements:  This would require implementing an enumeration.
</ul>
 */
public class intObjHashtable {
	private static final int DEFAULT_CAPACITY     = 20;
	private static final float DEFAULT_LOAD_FACTOR = 0.7f;

	private intObjHashEntry mTable[];
	private int mCapacity;
	private float mMaxLoadFactor;
	private int mNumElements;

	/**
	 * Constructors are package-private, so only this package can create tables.
	 */
	intObjHashtable() {
		mCapacity = DEFAULT_CAPACITY;
		mMaxLoadFactor = DEFAULT_LOAD_FACTOR;
		mNumElements = 0;
		mTable = new intObjHashEntry[mCapacity];
	}

	intObjHashtable(int initialCapacity) {
		mCapacity = initialCapacity;
		mMaxLoadFactor = DEFAULT_LOAD_FACTOR;
		mNumElements = 0;
		mTable = new intObjHashEntry[mCapacity];
	}

	intObjHashtable(int initialCapacity,
		     float loadFactor) {
		mCapacity = initialCapacity;
		mMaxLoadFactor = loadFactor;
		mNumElements = 0;
		mTable = new intObjHashEntry[mCapacity];
	}

	private int hashKey(int input) {
		// The remainder stays below mCapacity in magnitude, so abs gives a bucket from 0 to
		// mCapacity-1. With 20 buckets, key 2 gives 5*2=10 and key -5 gives -2*-5=10, both bucket
		// 10; the chain keeps them apart.
		return( Math.abs((((input+3) * input) % 7562519) % mCapacity) );
	}

	/**
	 * Capacity is kept; only the chains are dropped.
	 */
	void clear() {
		for (int ii = 0; ii < mTable.length; ii++) {
			mTable[ii] = null;
		}
		mNumElements = 0;
	}

	boolean containsKey(int key) {
		boolean keyExists = false;
		
		int bucket = hashKey( key );
		if ( mTable[bucket] != null)
		{
			intObjHashEntry probe = mTable[bucket];
			// Walks the chain until the key matches or the last node is reached.
			while( (probe.mKey != key) )
			{
				if( probe.mNext==null )
				{
					return( keyExists );
				}
				probe = probe.mNext;
			}
			keyExists = true;
		}
		return( keyExists );
	}

	boolean containsValue(Object value) {
		boolean valueExists = false;
		for (int ii = 0; ii < mTable.length; ii++)
		{
			if( mTable[ii] != null )
			{
				intObjHashEntry probe = mTable[ii];
				boolean isLastElement = false;
				while( !isLastElement )
				{
					// Compares references, not equals().
					if ( probe.mValue == value )
					{
						valueExists = true;
						break;
					}
					if ( probe.mNext == null )
					{
						isLastElement = true;
					}
					else
					{
						probe = probe.mNext;
					}
				}
			}
		}

		return( valueExists );
	}

	Object get(int key) {
		// Stays null both for a missing key and for a key stored with a null value.
		Object value = null;
		int bucket = hashKey( key );
		if ( mTable[bucket] != null)
		{
			intObjHashEntry probe = mTable[bucket];
			do
			{
				if (probe.mKey == key)
				{
					value = probe.mValue;
					break;
				}
				if (probe.mNext == null)
				{
					break;
				}
				probe = probe.mNext;
			} while (true);
		}
		return( value );
	}

	boolean isEmpty() {
		return( mNumElements == 0 );
	}

	/**
	 * Returns the replaced value, or null for a new key; only new keys raise the count.
	 */
	Object put(int key, Object value) {
		Object replacedValue = null;
		int bucket = hashKey(key);

		intObjHashEntry newEntry = new intObjHashEntry(key, value);
		if( mTable[bucket] != null )
		{
			/* there is at least one element in the linked list, so go to the last element in the
				list and add the new element on */
			intObjHashEntry probe = mTable[bucket];
			// A key not found in the chain is appended at its tail.
			while( (probe.mKey != key) )
			{
				if( probe.mNext==null )
				{
					/* trace through the list without taking the replacement step below... */
					probe.mNext = newEntry;
					increaseElementCount();
					return( replacedValue );
				}
				probe = probe.mNext;
			}

			/* if we get here, we've found the key, so we are replacing it */
			replacedValue = probe.mValue;
			probe.mValue = value;
		}

		else
		{
			/* simple case, the bucket was empty, so there is no linked list */
			mTable[bucket] = newEntry;
			increaseElementCount();
		}
		return( replacedValue );
	}

    private void increaseElementCount()
    {
		mNumElements += 1;

		// With capacity 20, the 15th element gives 0.75, above the 0.7 default, and calls rehash.
		float currentFactor = (float)(1.0) * mNumElements / mCapacity;

		if (currentFactor > mMaxLoadFactor)
		{
			rehash();
		}
    }

	/* not implemented: the table keeps its capacity and relies on the linked lists */
	private void rehash( )
	{
	}

	Object remove(int key) {
		Object replacedValue = null;
		int bucket = hashKey( key );
		if ( mTable[bucket] != null)
		{
			intObjHashEntry probe = mTable[bucket];
			intObjHashEntry prevProbe = null;

			do
			{
				if( probe.mKey == key )
				{
					replacedValue = probe.mValue;
					// Removing the head repoints the bucket to the next node; null empties the
					// bucket.
					if( prevProbe==null )
					{
						mTable[bucket] = probe.mNext;
					}
					else
					{
						prevProbe.mNext = probe.mNext;
					}
					// Decremented only when the key was found.
					mNumElements -= 1;
					break;
				}
				if (probe.mNext == null)
				{
					break;
				}
				prevProbe = probe;
				probe = probe.mNext;
			} while (true);
		}
		return( replacedValue );
	}

	int size() {
		return( mNumElements );
	}

}
