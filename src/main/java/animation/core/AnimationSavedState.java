/*
 * Carries an animation view's settings through view state save and restore. writeToParcel appends
 * name, speed, loop flag, image path, repeat mode and repeat count after the superclass state, and
 * the Parcel constructor reads them back in exactly that order. Any field added must be written
 * and read at matching positions, or every later field is read wrongly.
 */
package animation.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class AnimationSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<AnimationSavedState> CREATOR = new f5.g_2(7);
    public String animationName;
    public float speed;
    public boolean loop;
    public int repeatCount;
    public String imagePath;
    public int repeatMode;
    public int frame;

    public AnimationSavedState(Parcel parcel) {
        super(parcel);
        this.animationName = parcel.readString();
        this.speed = parcel.readFloat();
        // The flag travels as an int: 1 reads back as true and any other value as false.
        this.loop = parcel.readInt() == 1;
        this.imagePath = parcel.readString();
        this.repeatMode = parcel.readInt();
        this.repeatCount = parcel.readInt();
    }

    /**
     * Wraps the superclass state only; the fields keep Java defaults until the caller sets them.
     */
    public AnimationSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.animationName);
        parcel.writeFloat(this.speed);
        parcel.writeInt(this.loop ? 1 : 0);
        parcel.writeString(this.imagePath);
        parcel.writeInt(this.repeatMode);
        parcel.writeInt(this.repeatCount);
    }
}
