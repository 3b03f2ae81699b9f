/*
 * Holds the shareable state of a StateListDrawable: its child drawables, one state set per child,
 * cached size, padding and opacity results, and tint and filter settings. Copying from another
 * state keeps the flags and settings, but children with a ConstantState are stored as pending
 * futures and only inflated by getChild or prepareDrawables. Children without one are shared by
 * reference. The state-set array and both lookup caches are shared by reference rather than
 * copied. Calls to addChild grow the arrays and clear every cached check, so sizes are computed
 * again from the current children.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.StateSet;

import app.arrays.ArrayUtils;
import app.collection.CompactMap;
import app.collection.DeletedMarker;
import app.collection.IntMap;

public final class StateListState extends Drawable.ConstantState {
    public boolean mMutated;
    public boolean mConstantSize;
    public boolean mVariablePadding;
    public int mEnterFadeDuration;
    public int mExitFadeDuration;
    /**
     * The owning drawable, set as the callback of every child added or inflated here.
     */
    public final StateListDrawable _BaseDrawable;
    public Resources mResources;
    /**
     * Falls back to 160 when neither the resources nor the source state give a density.
     */
    public int mDensityDpi;
    public int mBaseChangingConfigurations;
    public int mChangingConfigurations;
    public boolean mCheckedConstantState;
    public boolean mCanConstantState;
    public int mLayoutDirection;
    public boolean mAutoMirrored;
    public ColorFilter mColorFilter;
    public boolean mHasColorFilter;
    public ColorStateList mTintList;
    public PorterDuff.Mode mTintMode;
    public boolean mHasTintList;
    public boolean mHasTintMode;
    public Rect mConstantPadding;
    public boolean mCheckedPadding;
    public int mConstantWidth;
    public int mConstantHeight;
    public int mConstantMinimumWidth;
    public int mConstantMinimumHeight;
    public boolean mCheckedConstantSize;
    public int mOpacity;
    public boolean mCheckedOpacity;
    public boolean mCheckedStateful;
    /**
     * Capacity can exceed mDrawablesSize; only the first mDrawablesSize slots are children, and a
     * slot may be null while its child is pending in mDrawableFutures.
     */
    public Drawable[] mDrawables;
    public int mDrawablesSize;
    /**
     * Maps child index to the ConstantState used to inflate that child; it becomes null once
     * nothing is pending.
     */
    public SparseArray mDrawableFutures;
    /**
     * Parallel to mDrawables: entry i is the state specification matched for child i.
     */
    public int[][] mStateSets;
    public CompactMap mStateSetCache;
    public IntMap mStateIdCache;

    /**
     * Either copies another state, using the given resources or falling back to the source's, or
     * starts an empty state with room for 10 children.
     */
    public StateListState(final StateListState other, final StateListDrawable stateListDrawable, final Resources resources) {
        super();
        this.mMutated = false;
        this.mConstantSize = false;
        this.mVariablePadding = true;
        this.mEnterFadeDuration = 0;
        this.mExitFadeDuration = 0;
        this._BaseDrawable = stateListDrawable;
        Resources resources2;
        if (resources != null) {
            resources2 = resources;
        }
        else {
            resources2 = null;
            if (other != null) {
                resources2 = other.mResources;
            }
        }
        this.mResources = resources2;
        int mDensity = 0;
        if (other != null) {
            mDensity = other.mDensityDpi;
        }
        // Density priority: the given resources, then the source state, then 160.
        int n = mDensity;
        if (resources != null) {
            n = resources.getDisplayMetrics().densityDpi;
        }
        if (n == 0) {
            n = 160;
        }
        this.mDensityDpi = n;
        if (other != null) {
            this.mBaseChangingConfigurations = other.mBaseChangingConfigurations;
            this.mChangingConfigurations = other.mChangingConfigurations;
            this.mCheckedConstantState = true;
            this.mCanConstantState = true;
            this.mMutated = other.mMutated;
            this.mConstantSize = other.mConstantSize;
            this.mVariablePadding = other.mVariablePadding;
            this.mLayoutDirection = other.mLayoutDirection;
            this.mEnterFadeDuration = other.mEnterFadeDuration;
            this.mExitFadeDuration = other.mExitFadeDuration;
            this.mAutoMirrored = other.mAutoMirrored;
            this.mColorFilter = other.mColorFilter;
            this.mHasColorFilter = other.mHasColorFilter;
            this.mTintList = other.mTintList;
            this.mTintMode = other.mTintMode;
            this.mHasTintList = other.mHasTintList;
            this.mHasTintMode = other.mHasTintMode;
            // Cached padding and sizes are pixel values, so they are reused only when the density
            // has not changed.
            if (other.mDensityDpi == n) {
                if (other.mCheckedPadding) {
                    Rect mConstantPadding;
                    if (other.mConstantPadding != null) {
                        // The padding Rect is copied, so edits here do not reach the source state.
                        mConstantPadding = new Rect(other.mConstantPadding);
                    }
                    else {
                        mConstantPadding = null;
                    }
                    this.mConstantPadding = mConstantPadding;
                    this.mCheckedPadding = true;
                }
                if (other.mCheckedConstantSize) {
                    this.mConstantWidth = other.mConstantWidth;
                    this.mConstantHeight = other.mConstantHeight;
                    this.mConstantMinimumWidth = other.mConstantMinimumWidth;
                    this.mConstantMinimumHeight = other.mConstantMinimumHeight;
                    this.mCheckedConstantSize = true;
                }
            }
            if (other.mCheckedOpacity) {
                this.mOpacity = other.mOpacity;
                this.mCheckedOpacity = true;
            }
            if (other.mCheckedStateful) {
                this.mCheckedStateful = true;
            }
            // The new array has the source's capacity, but each slot starts null until filled
            // below or inflated later.
            final Drawable[] mDrawables = other.mDrawables;
            this.mDrawables = new Drawable[mDrawables.length];
            this.mDrawablesSize = other.mDrawablesSize;
            final SparseArray mDrawableFutures = other.mDrawableFutures;
            if (mDrawableFutures != null) {
                // Cloning keeps the source's own pending futures; the loop below adds only slots
                // that the source already inflated.
                this.mDrawableFutures = mDrawableFutures.clone();
            }
            else {
                this.mDrawableFutures = new SparseArray(this.mDrawablesSize);
            }
            // Children with a constant state are recreated lazily from it.
            for (int mDrawablesSize = this.mDrawablesSize, i = 0; i < mDrawablesSize; ++i) {
                if (mDrawables[i] != null) {
                    final Drawable.ConstantState constantState = mDrawables[i].getConstantState();
                    if (constantState != null) {
                        this.mDrawableFutures.put(i, constantState);
                    }
                    else {
                        // Without a ConstantState the same Drawable instance is shared with the
                        // source state.
                        this.mDrawables[i] = mDrawables[i];
                    }
                }
            }
        }
        else {
            this.mDrawables = new Drawable[10];
            this.mDrawablesSize = 0;
        }
        // State sets are shared with the source rather than copied, and addChild replaces the
        // array when it grows.
        if (other != null) {
            this.mStateSets = other.mStateSets;
        }
        else {
            this.mStateSets = new int[this.mDrawables.length][];
        }
        if (other != null) {
            this.mStateSetCache = other.mStateSetCache;
            this.mStateIdCache = other.mStateIdCache;
            return;
        }
        this.mStateSetCache = new CompactMap();
        this.mStateIdCache = new IntMap();
    }

    /**
     * Appends a child and returns its index, growing both arrays by 10 when full, e.g. from 10
     * slots to 20.
     */
    public final int addChild(final Drawable drawable) {
        final int mDrawablesSize = this.mDrawablesSize;
        if (mDrawablesSize >= this.mDrawables.length) {
            final int n = mDrawablesSize + 10;
            final Drawable[] mDrawables = new Drawable[n];
            final Drawable[] mDrawables2 = this.mDrawables;
            if (mDrawables2 != null) {
                System.arraycopy(mDrawables2, 0, mDrawables, 0, mDrawablesSize);
            }
            this.mDrawables = mDrawables;
            final int[][] mStateSets = new int[n][];
            System.arraycopy(this.mStateSets, 0, mStateSets, 0, mDrawablesSize);
            this.mStateSets = mStateSets;
        }
        // The child is mutated, hidden and given the owner as callback before it is stored.
        drawable.mutate();
        drawable.setVisible(false, true);
        drawable.setCallback(_BaseDrawable);
        this.mDrawables[mDrawablesSize] = drawable;
        ++this.mDrawablesSize;
        this.mChangingConfigurations |= drawable.getChangingConfigurations();
        // A new child can change statefulness, opacity, padding and size, so every cached result
        // is marked stale.
        this.mCheckedStateful = false;
        this.mCheckedOpacity = false;
        this.mConstantPadding = null;
        this.mCheckedPadding = false;
        this.mCheckedConstantSize = false;
        this.mCheckedConstantState = false;
        return mDrawablesSize;
    }

    /**
     * True if any child, loaded or still pending as a ConstantState, can apply a theme; false
     * otherwise.
     */
    @Override // android.graphics.drawable.Drawable.ConstantState
    public final boolean canApplyTheme() {
        final int mDrawablesSize = this.mDrawablesSize;
        final Drawable[] mDrawables = this.mDrawables;
        final int n = 0;
        for (int i = 0; i < mDrawablesSize; ++i) {
            if (mDrawables[i] != null) {
                if (mDrawables[i].canApplyTheme()) {
                    return true;
                }
            }
            else {
                final Drawable.ConstantState constantState = (Drawable.ConstantState)this.mDrawableFutures.get(i);
                if (constantState != null && constantState.canApplyTheme()) {
                    return true;
                }
            }
        }
        return n != 0;
    }

    /**
     * Takes the largest intrinsic and minimum width and height over all children, e.g. children of
     * 24x24 and 48x16 give 48x24.
     */
    public final void computeConstantSize() {
        this.mCheckedConstantSize = true;
        // Pending children are inflated first so every slot can be measured.
        this.prepareDrawables();
        final int mDrawablesSize = this.mDrawablesSize;
        final Drawable[] mDrawables = this.mDrawables;
        // Intrinsic sizes start at -1, so the result stays -1 when no child reports a size;
        // minimums start at 0.
        this.mConstantHeight = -1;
        this.mConstantWidth = -1;
        this.mConstantMinimumHeight = 0;
        this.mConstantMinimumWidth = 0;
        for (int i = 0; i < mDrawablesSize; ++i) {
            final Drawable drawable = mDrawables[i];
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            if (intrinsicWidth > this.mConstantWidth) {
                this.mConstantWidth = intrinsicWidth;
            }
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight > this.mConstantHeight) {
                this.mConstantHeight = intrinsicHeight;
            }
            final int minimumWidth = drawable.getMinimumWidth();
            if (minimumWidth > this.mConstantMinimumWidth) {
                this.mConstantMinimumWidth = minimumWidth;
            }
            final int minimumHeight = drawable.getMinimumHeight();
            if (minimumHeight > this.mConstantMinimumHeight) {
                this.mConstantMinimumHeight = minimumHeight;
            }
        }
    }

    /**
     * Combines the base flags with those gathered from the children in addChild.
     */
    @Override // android.graphics.drawable.Drawable.ConstantState
    public final int getChangingConfigurations() {
        return this.mBaseChangingConfigurations | this.mChangingConfigurations;
    }

    /**
     * Returns the child at index i, inflating it from its pending ConstantState on first access;
     * null when the slot has neither.
     */
    public final Drawable getChild(final int i) {
        final Drawable drawable = this.mDrawables[i];
        if (drawable != null) {
            return drawable;
        }
        final SparseArray mDrawableFutures = this.mDrawableFutures;
        if (mDrawableFutures != null) {
            final int indexOfKey = mDrawableFutures.indexOfKey(i);
            if (indexOfKey >= 0) {
                // An inflated child gets the stored layout direction, is mutated, and has the
                // owner as callback, as in prepareDrawables.
                final Drawable newDrawable = ((Drawable.ConstantState)this.mDrawableFutures.valueAt(indexOfKey)).newDrawable(this.mResources);
                newDrawable.setLayoutDirection(this.mLayoutDirection);
                final Drawable mutate = newDrawable.mutate();
                mutate.setCallback(this._BaseDrawable);
                this.mDrawables[i] = mutate;
                this.mDrawableFutures.removeAt(indexOfKey);
                // Dropping the emptied map lets later calls skip the lookup entirely.
                if (this.mDrawableFutures.size() == 0) {
                    this.mDrawableFutures = null;
                }
                return mutate;
            }
        }
        return null;
    }

    /**
     * Looks n up in the shared id cache; a negative n, a missing key or a deleted entry all give
     * 0.
     */
    public final int getStateId(final int n) {
        if (n < 0) {
            return 0;
        }
        final IntMap mStateIdCache = this.mStateIdCache;
        Integer value = 0;
        final int[] mKeys = mStateIdCache.mKeys;
        final int index = ArrayUtils.binarySearch(mStateIdCache.mSize, n, mKeys);
        if (index >= 0) {
            final Object o = mStateIdCache.mValues[index];
            if (o != DeletedMarker.DELETED) {
                value = (Integer)o;
            }
        }
        return (int)value;
    }

    /**
     * Returns the lowest child index whose state set matches the given states, so earlier children
     * take priority; -1 when none match.
     */
    public final int findChildForState(int[] array) {
        final int[][] mStateSets = this.mStateSets;
        for (int mDrawablesSize = this.mDrawablesSize, i = 0; i < mDrawablesSize; ++i) {
            if (StateSet.stateSetMatches(mStateSets[i], array)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both overloads create a StateListDrawable backed by this state, with null or the given
     * resources.
     */
    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        return new StateListDrawable(this, null);
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(final Resources resources) {
        return new StateListDrawable(this, resources);
    }

    /**
     * Inflates every pending child into its slot and then discards the futures, after which every
     * slot has its drawable.
     */
    public final void prepareDrawables() {
        final SparseArray mDrawableFutures = this.mDrawableFutures;
        if (mDrawableFutures != null) {
            for (int size = mDrawableFutures.size(), i = 0; i < size; ++i) {
                final int key = this.mDrawableFutures.keyAt(i);
                final Drawable.ConstantState constantState = (Drawable.ConstantState)this.mDrawableFutures.valueAt(i);
                final Drawable[] mDrawables = this.mDrawables;
                final Drawable newDrawable = constantState.newDrawable(this.mResources);
                newDrawable.setLayoutDirection(this.mLayoutDirection);
                final Drawable mutate = newDrawable.mutate();
                mutate.setCallback(this._BaseDrawable);
                // keyAt gives the child index, so each drawable lands in its own slot and not at
                // the loop position.
                mDrawables[key] = mutate;
            }
            this.mDrawableFutures = null;
        }
    }
}
