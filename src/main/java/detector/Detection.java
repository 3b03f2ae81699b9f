/*
 * Holds one detection result: a 1-based class number, a raw score and a box in 320x320 input
 * pixels. toString prints the score as a percentage with a fixed id of 0.
 */
package detector;

import android.graphics.RectF;

public final class Detection {
    public final int classNumber;
    public final float score;
    public final RectF location;

    public Detection(int classNumber, float score, RectF location) {
        this.classNumber = classNumber;
        this.score = score;
        this.location = location;
    }

    @Override
    public final String toString() {
        String idPart = "id: " + 0;
        String text = (idPart + ", classNumber: " + this.classNumber) + ", score: " + (this.score * 100.0f);
        return text + ", location: " + this.location;
    }
}
