package lanviLix.util;

/**
 This is a resizeable array of integers.

 Note that the default constructor will result in an array with a capacity of 10 elements,
 and when the array is full, the capacity will be increased by 10 elements.

 This class is similar to the Java Vector class, with most of the same functions.
 The purpose of this class is to have a truly resizeable array.  Unlike java, an index that is
 not immediately accessible will not be filled in with 0 values.  An IndexOutOfBoundsException
 occurs instead.

 The following methods found in Vector have been excluded:
<ul>
<li> addAll:   The only alternative to adding individual elements is to construct another Vector
<li> containsAll: (see addAll)
<li> copyInto: The work around involves first getting the size, then getting each element
<li> elements:  The work around involves first getting the size, then getting each element
<li> indexOf:  The work around involves first getting the size, then checking each element
<li> lastIndexOf: (see indexOf)
</ul>
*/
public class intVector
{
    /**
     * Constant true, so the index checks below always run.
     */
    private static final boolean DEBUG = true;
    private static final int DEFAULT_INITIAL_CAPACITY = 10;
    private static final int DEFAULT_INCREMENT = 10;

    private int mContents[];
    private int mSize;
    private int mIncrement;

   public intVector()
   {
      mContents = new int[DEFAULT_INITIAL_CAPACITY];
      mIncrement = DEFAULT_INCREMENT;
   }

   public intVector(int initial)
   {
      mContents = new int[initial];
      mIncrement = DEFAULT_INCREMENT;
   }

   public intVector(int initial, int increment)
   {
      mContents = new int[initial];
      mIncrement = increment;
   }

    /**
     * Inserts at index and shifts later elements up by one; an index beyond mSize throws.
     */
    public void add(int index, int number) {
        if (index > mSize) {
            throw new IndexOutOfBoundsException();
        }
        if (mSize == mContents.length) {
            /* no space at the end, so need to grow the array... */
            increaseSize();
        }

        if (mSize != mContents.length) {
            /* copy the ends... */
            for (int ii = mSize; ii >= index + 1; ii--) {
                // Copies from the top down, so each value moves before its slot is overwritten.
                mContents[ii] = mContents[ii-1];
            }
            mContents[index] = number;
            mSize += 1;
        }
    }

   public void add(int number)
   {
      // Grows when the array is full: with the defaults, the eleventh add sees size 10 of
      // 10 and the array becomes 20 long.
      if (mSize == mContents.length)
      {
         increaseSize();
      }

      mContents[mSize++] = number;
   }

   public void addElement(int number)
   {
      this.add(number);
   }

   /** For compatibility with Java Vector, this will just return the capacity of the array. */
   public int capacity(int number)
   {
      // The argument is ignored.
      return( mContents.length );
   }

   /**
    empty the vector.

    For compatibility with Java Vector, will always return zero.
    */
   public int clear(int number)
   {
      // The argument is ignored; old values stay in the array until later adds overwrite them.
      mSize = 0;
      return( 0 );
   }

   public boolean contains(int number)
   {
      for( int ii=0; ii<mSize; ii++ )
      {
         if( mContents[ii]==number )
         {
            return( true );
         }
      }

      return( false );
   }

   public void ensureCapacity( int minCapacity )
   {
       // Never drops elements, but can shrink the array: a 20-long array holding 5 elements
       // becomes 5 long after ensureCapacity(3).
       int capacity = Math.max(minCapacity, mSize);
       int newContents[] = new int[ capacity ];

       System.arraycopy(mContents, 0, newContents, 0, mSize);

       mContents = newContents;
   }

   public int elementAt( int index )
   {
      if( DEBUG )
      {
         if( (index<0) || (index>=mSize) )
         {
            throw new IndexOutOfBoundsException( );
         }
      }

      return( mContents[index] );
   }

   public void insertElementAt( int number, int index )
   {
      this.add( index, number );
   }

   public int firstElement( )
   {
      if( DEBUG )
      {
         if( mSize==0 )
         {
            throw new IndexOutOfBoundsException( );
         }
      }

      return( mContents[0] );
   }

   public int get( int index )
   {
      if( DEBUG )
      {
         if( (index<0) || (index>=mSize) )
         {
            throw new IndexOutOfBoundsException( );
         }
      }

      return( mContents[index] );
   }

   public boolean isEmpty( )
   {
      return( mSize==0 );
   }

   public void removeElementAt( int index )
   {
      if( DEBUG )
      {
         if( (index<0) || (index>=mSize) )
         {
            throw new IndexOutOfBoundsException( );
         }
      }

      for( int ii=index; ii<(mSize-1); ii++ )
      {
         // Shifts later elements down by one; the old last slot keeps its value but lies past
         // mSize.
         mContents[ii] = mContents[ii+1];
      }
      mSize -= 1;
   }

   public void removeElement(int element)
   {
      // Only the first equal element is removed; with no match the vector is unchanged.
      int index = -1;

      for( int ii=0; ii<mSize; ii++ )
      {
         if( mContents[ii]==element )
         {
            index = ii;
            break;
         }
      }

      if( index>=0 )
      {
         this.removeElementAt( index );
      }
   }
   public void removeAllElements( )
   {
      mSize = 0;
   }

   public int size()
   {
      return( mSize );
   }

   private void increaseSize()
   {
      // An increment of -1 marks a fixed-size vector, so growing it throws instead.
      if( mIncrement == -1 )
      {
         throw new IndexOutOfBoundsException( );
      }

      // Growth is linear: 10, 20, 30 with the default increment.
      int newContents[] = new int[ mContents.length + mIncrement ];

      System.arraycopy( mContents, 0, newContents, 0, mSize );

      mContents = newContents;
   }

}
