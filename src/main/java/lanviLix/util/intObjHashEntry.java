/*
 * A chain node pairing an int key with an object; mNext links entries sharing a bucket.
 */
package lanviLix.util;

public class intObjHashEntry
{
    protected int mKey;
    protected Object mValue;
    protected intObjHashEntry mNext;

    intObjHashEntry( int key, Object value )
    {
        mKey = key;
        mValue = value;
        mNext = null;
    }

}
