/*
 * Models a guideline whose single anchor follows its orientation. With orientation 1 the anchor is
 * field B and answers LEFT and RIGHT; otherwise it is C and answers TOP and BOTTOM. Its position
 * comes from exactly one of guideBegin, guideEnd or guidePercent: each setter clears the other
 * two, and -1 marks a setting as unused. f adds the equations that relate the anchor to the
 * parent's matching sides, and J0 reads the solved anchor value back into its own setters.
 */
package unnamed;

public class Guideline extends Tb {
    public int orientation = 0;
    public int guideBegin = -1;
    public int guideEnd = -1;
    public float guidePercent = -1f;
    public Lb anchor = this.C;
    public int savedOrientation = 0;

    public Guideline() {
        // The anchor list holds only the anchor, and every slot of J points to it.
        this.K.clear();
        this.K.add(this.anchor);
        int length = this.J.length;
        for (int i = 0; i < length; i++) {
            this.J[i] = this.anchor;
        }
    }

    @Override // unnamed.Tb
    public void J0(Ku system) {
        if (G() == null) {
            return;
        }
        int value = system.x(anchor);
        // For orientation 1 the solved value goes to F0 and the parent's v() to h0. Otherwise it
        // goes to G0 and the parent's P() to E0, and the remaining setters get 0.
        if (orientation == 1) {
            F0(value);
            G0(0);
            h0(G().v());
            E0(0);
            return;
        }
        F0(0);
        G0(value);
        E0(G().P());
        h0(0);
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getGuideBegin() {
        return this.guideBegin;
    }

    public int getGuideEnd() {
        return this.guideEnd;
    }

    public float getGuidePercent() {
        return this.guidePercent;
    }

    public void setGuideBegin(int marginBegin) {
        // Values of -1 or less are ignored and leave all three settings unchanged. For example,
        // setGuideBegin(30) sets guideBegin to 30 and resets the other two to -1.
        if (marginBegin > -1) {
            this.guidePercent = -1.0f;
            this.guideBegin = marginBegin;
            this.guideEnd = -1;
        }
    }

    public void setGuideEnd(int marginEnd) {
        if (marginEnd > -1) {
            this.guidePercent = -1.0f;
            this.guideBegin = -1;
            this.guideEnd = marginEnd;
        }
    }

    public void setGuidePercent(float ratio) {
        if (ratio > -1.0f) {
            this.guidePercent = ratio;
            this.guideBegin = -1;
            this.guideEnd = -1;
        }
    }

    public void setOrientation(int orientation) {
        // Changing orientation swaps the anchor and rebuilds K and J around it; setting the same
        // orientation again does nothing.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.K.clear();
            if (this.orientation == 1) {
                this.anchor = this.B;
            } else {
                this.anchor = this.C;
            }
            this.K.add(this.anchor);
            int length = this.J.length;
            for (int i = 0; i < length; i++) {
                this.J[i] = this.anchor;
            }
        }
    }

    @Override // unnamed.Tb
    public void f(Ku system) {
        Tb parent = (Ub) G();
        if (parent == null) {
            return;
        }
        Lb left = parent.m(Lb.b.LEFT);
        Lb right = parent.m(Lb.b.RIGHT);
        Tb container = N;
        // Extra equations are added only when N's dimension on the guideline's axis is
        // WRAP_CONTENT, checking index 0 for orientation 1 and index 1 for orientation 0.
        boolean guidelineUseRtl = container != null && container.M[0] == Tb.b.WRAP_CONTENT;
        if (this.orientation == 0) {
            left = parent.m(Lb.b.TOP);
            right = parent.m(Lb.b.BOTTOM);
            Tb container2 = N;
            guidelineUseRtl = container2 != null && container2.M[1] == Tb.b.WRAP_CONTENT;
        }
        // guideBegin wins over guideEnd, which wins over guidePercent. For guideBegin 30, system.e
        // gets the anchor variable, the parent's left or top variable, 30 and 8.
        if (this.guideBegin != -1) {
            lP begin = system.q(this.anchor);
            system.e(begin, system.q(left), this.guideBegin, 8);
            if (guidelineUseRtl) {
                system.h(system.q(right), begin, 0, 5);
            }
        } else if (this.guideEnd != -1) {
            lP begin2 = system.q(this.anchor);
            lP end = system.q(right);
            // The end margin is negated, so guideEnd 30 passes -30 against the parent's right or
            // bottom variable.
            system.e(begin2, end, -this.guideEnd, 8);
            if (guidelineUseRtl) {
                system.h(begin2, system.q(left), 0, 5);
                system.h(end, begin2, 0, 5);
            }
        } else if (this.guidePercent != -1.0f) {
            system.d(Ku.s(system, system.q(this.anchor), system.q(right), this.guidePercent));
        }
    }

    @Override // unnamed.Tb
    public boolean g() {
        return true;
    }

    @Override // unnamed.Tb
    public Lb m(Lb.b anchorType) {
        // Only a side on the guideline's axis returns the anchor. For example, LEFT with
        // orientation 0 breaks out of the switch and raises AssertionError("LEFT").
        switch (anchorType) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            default:
                break;
        }
        throw new AssertionError(anchorType.name());
    }
}
