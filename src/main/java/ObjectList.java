/**
 * Dynamic array of references with automatic capacity management. Supports
 * a configurable initial capacity and capacity increment; when the current
 * capacity proves insufficient, the backing storage is enlarged according to
 * that configuration. Elements are addressed by zero-based index and stay
 * contiguous; removing an element shifts the following ones down, for example
 * by {@link #remove(int)}.
 */
public final class ObjectList
{

    //=========================================================================
    //    instance variables
    //=========================================================================

    /**
     * Number of active elements held in the backing array.
     */
    private int elementCount;

    /**
     * The backing array of list elements. Its capacity may be greater than
     * the number of elements currently held.
     */
    private Object[] elementData;

    /**
     * The amount by which the capacity grows when the backing array must be
     * enlarged. When it is zero or negative, the array grows to exactly the
     * required capacity.
     */
    private int capacityIncrement;

    //=========================================================================
    //    instance initialization
    //=========================================================================

    /**
     * Creates an empty list with an initial capacity of 8 and a capacity
     * increment of zero.
     */
    public ObjectList()
    {
        this(8, 0);
    }

    /**
     * Creates an empty list with the given initial capacity and capacity
     * increment.
     *
     * @param inCapacity the initial capacity of the list, which must be
     * greater than or equal to zero; a negative value throws an
     * IllegalArgumentException.
     * @param inCapacityIncrement the amount by which the capacity is
     * increased when the list must grow.
     */
    public ObjectList(final int inCapacity, final int inCapacityIncrement)
    {
        if (inCapacity < 0)
        {
            throw new IllegalArgumentException(
                    new StringBuffer("Illegal Capacity: ").
                            append(inCapacity).
                            toString());
        }

        elementData = new Object[inCapacity];
        capacityIncrement = inCapacityIncrement;
    }

    //=========================================================================
    //    instance methods
    //=========================================================================

    /**
     * Get the number of elements held by this list, which may be fewer than
     * the length of the backing array.
     */
    public int size()
    {
        return elementCount;
    }

    /**
     * Get the element at the specified zero-based index. An index outside
     * the list throws an exception.
     * @param inIndex the index of the list element that is being obtained.
     * @return the stored object reference at the given index.
     * @see #ObjectList()
     */
    public Object get(final int inIndex)
    {
        checkIndex(inIndex); //verify the supplied index is a valid index

        return elementData[inIndex];
    }

    /**
     * Add an object to this list.
     * @param inObject the object to be added to this object list.
     */
    public void add(final Object inObject)
    {
        ensureCapacity(elementCount + 1);
        elementData[elementCount++] = inObject;
    }

    /**
     * Remove the object at the specified index from the list.
     * @param inIndex the index of the object that is to be removed.
     * @return the object that was removed from the array.
     */
    public Object remove(final int inIndex)
    {
        Object result;

        checkIndex(inIndex);

        result = elementData[inIndex];

        removeAt(inIndex);

        return result;
    }

    /**
     * Ensure the capacity is appropriate. Expand the capacity of this object
     * list to be able to hold the specified number of objects.
     * @param inCapacity the capacity that the array must be able to hold.
     */
    public void ensureCapacity(final int inCapacity)
    {
        int capacity;
        Object[] oldElementData;

        capacity = elementData.length;

        if (inCapacity > capacity)
        {
            oldElementData = elementData;
            capacity = (capacityIncrement > 0)
                ? capacity + capacityIncrement
                : capacity >> 1;
            if (capacity < inCapacity) capacity = inCapacity;
            elementData = new Object[capacity];
            System.arraycopy(oldElementData, 0, elementData, 0, elementCount);
        }
    }

    /**
     * Check that the specified index is appropriate for use.
     * @param inIndex the index to check; it must lie within the list.
     */
    private void checkIndex(final int inIndex)
    {
        if (inIndex < 0 || inIndex >= elementCount)
        {
            throw new IndexOutOfBoundsException(
                new StringBuffer("Index: ").
                    append(inIndex).
                    append(", Size: ").
                    append(elementCount).
                    toString());
        }
    }

    /**
     * Close the gap at the specified index by shifting all subsequent
     * elements down by one, then reduce the number of elements the list
     * maintains.
     * @param inIndex the index of the element that is being removed.
     */
    private void removeAt(final int inIndex)
    {
        int count = elementCount - inIndex - 1;

        if (count > 0)
        {
            System.arraycopy(elementData, inIndex + 1, elementData, inIndex, count);
        }

        elementCount--;
        elementData[elementCount] = null;
    }

}
// End of class.
