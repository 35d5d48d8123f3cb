/*
 * Maps int keys to objects using two parallel arrays kept in ascending key order, searched by
 * binary search over the first size entries. Removing an entry only marks its value with the
 * DELETED sentinel and sets mGarbage. gc later compacts the arrays, and the index-based readers
 * (size, keyAt, valueAt, indexOfKey, indexOfValue) run it first so their indices refer to
 * compacted positions. put appends directly when the key is above the last one, and otherwise
 * hands off to insert, which shifts entries to keep the order.
 */
package app.collections;

public class SparseObjectArray implements Cloneable {

	/**
	 * Private sentinel compared by identity, so a stored null still counts as a present value and
	 * get returns that null rather than the default.
	 */
	private static final Object DELETED = new Object();
	private boolean mGarbage = false;

    private int[] keys;
    private Object[] values;
    private int size;
    
    public SparseObjectArray() {
        this(10);
    }
    
    // Compacts the arrays by dropping entries marked as deleted
    private void gc() {
        // Slides live entries down over deleted slots, keeping their order, and nulls vacated
        // value slots; for example, keys {1,3,7} with 3 deleted become {1,7} with size 2.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        mGarbage = false;
        size = o;
    }
    
    public void put(int key, Object value) {
        int i = size;
        // A key not above the last one, including a duplicate of it, goes to insert, which
        // overwrites or shifts; only strictly larger keys are appended here.
        if (i != 0 && key <= keys[i - 1]) {
            insert(key, value);
            return;
        }

        // Compacting only when the arrays are full may free a slot and avoid growing them.
        if (mGarbage && size >= keys.length) {
            gc();
        }

        i = size;
        if (i >= keys.length) {
            int n = ContainerHelpers.idealIntArraySize(i + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[i] = key;
        values[i] = value;
        size = i + 1;
    }

	/**
	 * Nulls the used slots so the values can be collected; the capacity is kept.
	 */
	public void clear() {
		int n = size;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			values[i] = null;
		}

		size = 0;
		mGarbage = false;
	}
    
    @Override
    public SparseObjectArray clone() {
        SparseObjectArray clone = null;
        try {
            clone = (SparseObjectArray) super.clone();
            // The arrays are copied so the clone's puts and removals don't touch this instance;
            // the stored objects themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

	public Object get(int key) {

		return get(key, null);
	}

	public Object get(int key, Object valueIfKeyNotFound) {
        // No gc here; a deleted entry that the search still finds is reported as missing.
        int i = ContainerHelpers.binarySearch(keys, size, key);

        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return values[i];
        }
	}

	public int indexOfKey(int key) {
		if (mGarbage) {
			gc();
		}

        return ContainerHelpers.binarySearch(keys, size, key);
	}
	
	public int indexOfValue(Object value) {
		if (mGarbage) {
			gc();
		}

		for (int i = 0; i < size; i++)
			if (values[i] == value)
				return i;

		return -1;
	}

	public int keyAt(int index) {
		if (mGarbage) {
			gc();
		}

		return keys[index];
	}

	public void insert(int key, Object value) {
        int i = ContainerHelpers.binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // A negative search result is taken as the bitwise complement of the insertion point.
            i = ~i;

            // Reusing a deleted slot at the insertion point keeps the order: for keys {2,5,9} with
            // 5 deleted, inserting 4 lands at index 1 and overwrites it, giving {2,4,9}.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (mGarbage && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                int n = ContainerHelpers.idealIntArraySize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to open slot i.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
	}

	/**
	 * Leaves the key in place so the key order holds; index refers to the current, possibly
	 * uncompacted, arrays.
	 */
	public void removeAt(int index) {
		if (values[index] != DELETED) {
			values[index] = DELETED;
			mGarbage = true;
		}
	}

	public int size() {
		if (mGarbage) {
			gc();
		}

		return size;
	}

	public Object valueAt(int index) {
		if (mGarbage) {
			gc();
		}

		return values[index];
	}
	
	@Override
	public String toString() {
		// size() runs gc first, so the loop sees only live entries.
		if (size() <= 0) {
			return "{}";
		}

		StringBuilder buffer = new StringBuilder(size * 28);
		buffer.append('{');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			int key = keyAt(i);
			buffer.append(key);
			buffer.append('=');
			Object value = valueAt(i);
			// A value that is this array prints as a marker, which avoids endless recursion.
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}
	
	public SparseObjectArray(int initialCapacity) {
        // Zero capacity uses the shared empty arrays, so the first put grows them.
        if (initialCapacity == 0) {
            keys = ContainerHelpers.EMPTY_INTS;
            values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
	}

}
