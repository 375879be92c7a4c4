/*
 * Hands out notification ids from the range lower to lower+size-1 and reuses the oldest allocated
 * id once the range is full. mAllocatedIdQueue keeps allocated ids oldest first, and
 * mAvailableIdQueue keeps released ids for reuse. Ids left outside the range after
 * configureNotificationIdSettings shrinks it are dropped and reported to the Callback instead of
 * being reused.
 */
package com.rallenex.common.notification;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Queue;

public class NotificationIdPool {

    public interface Callback {
        void onNotificationIdReleased(int id);
    }

    private final Deque<Integer> mAllocatedIdQueue = new LinkedList<>();
    private final Queue<Integer> mAvailableIdQueue = new LinkedList<>();
    private final Callback mCallback;
    private int mId;
    private int mLowerLimit;
    private int mUpperLimit;
    private int mSize;

    /**
     * With lowerLimit 10 and size 3, the range is 10 to 12; mId starts at 9, outside the range, so
     * the first allocation starts from 10.
     */
    public NotificationIdPool(int lowerLimit, int size, Callback callback) {
        if (size < 1) {
            throw new InvalidSizeException("Max size cannot be less than 1");
        }
        if (lowerLimit < 1) {
            throw new InvalidSizeException("Id cannot be less than 1");
        }
        mSize = size;
        mId = lowerLimit - 1;
        mLowerLimit = lowerLimit;
        mUpperLimit = mId + mSize;
        mCallback = callback;
    }

    private int getFirstValidId() {
        return getNextId(mLowerLimit);
    }

    /**
     * Steps up past allocated ids, wrapping from the upper limit back to the lower one; returns id
     * unchanged if it is free.
     */
    private int getNextId(int id) {
        while (mAllocatedIdQueue.contains(id)) {
            id++;
            if (id > mUpperLimit)
                id = mLowerLimit;
        }
        return id;
    }

    private boolean isIdWithinRange(int id) {
        return id >= mLowerLimit && id <= mUpperLimit;
    }

    /**
     * Evicts the oldest ids until the allocated queue holds size-1. In-range ids move to the
     * available queue; the others are reported.
     */
    private void releaseValidIds() {
        int finalSize = mSize - 1;
        while (mAllocatedIdQueue.size() > finalSize) {
            int id = mAllocatedIdQueue.removeFirst();
            if (isIdWithinRange(id)) {
                mAvailableIdQueue.add(id);
            } else {
                mCallback.onNotificationIdReleased(id);
            }
        }
    }

    /**
     * Range 1 to 3: calls return 1, 2 and 3; the fourth call finds the pool full, evicts 1 and
     * returns it again, leaving the order 2, 3, 1.
     */
    public int allocateId() {
        int id;
        if (mAvailableIdQueue.size() == 0) {
            if (mAllocatedIdQueue.size() >= mSize) {
                releaseValidIds();
                if (mAvailableIdQueue.size() > 0) {
                    id = mAvailableIdQueue.remove();
                } else {
                    id = getFirstValidId();
                }
                mAllocatedIdQueue.add(id);
            } else {
                if (!isIdWithinRange(mId)) {
                    mId = getFirstValidId();
                } else {
                    mId = getNextId(mId);
                }
                mAllocatedIdQueue.add(mId);
                id = mId;
            }
        } else {
            // Released ids are taken first, and any now out of range are discarded. If none fit,
            // the oldest in-range allocated id is reclaimed and out-of-range ids passed on the way
            // are reported. As a last step, the first free id is used.
            id = 0;
            while (mAvailableIdQueue.size() > 0) {
                id = mAvailableIdQueue.remove();
                if (isIdWithinRange(id)) {
                    if (mAllocatedIdQueue.size() >= mSize) {
                        releaseValidIds();
                    }
                    break;
                }
            }
            if (!isIdWithinRange(id)) {
                while (mAllocatedIdQueue.size() > 0) {
                    id = mAllocatedIdQueue.removeFirst();
                    if (isIdWithinRange(id)) {
                        break;
                    } else {
                        mCallback.onNotificationIdReleased(id);
                    }
                }
            }
            if (!isIdWithinRange(id)) {
                id = getFirstValidId();
            }
            mAllocatedIdQueue.add(id);
        }

        return id;
    }

    public void configureNotificationIdSettings(int size) {
        if (size < 1) {
            throw new InvalidSizeException("Max size cannot be less than 1");
        }
        mSize = size;
        // Uses the same range formula as the constructor; ids above a lowered limit are reported
        // when they are later evicted.
        mUpperLimit = mLowerLimit + mSize - 1;
    }

    /**
     * Frees the id, and keeps it for reuse only when it is in range and the available queue holds
     * fewer than size ids.
     */
    public void releaseId(int id) {
        mAllocatedIdQueue.remove(Integer.valueOf(id));
        if (mAvailableIdQueue.size() < mSize && isIdWithinRange(id)) {
            mAvailableIdQueue.add(id);
        }
    }
}
