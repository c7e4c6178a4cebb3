/*
 * Layout run for a guideline widget, which must be a GuideWidget. It places one start node against
 * the parent's start or end edge: on the horizontal runs when the orientation is 1, and on the
 * vertical runs otherwise. apply links the start node to the parent edge with a margin and makes
 * the widget's own start and end nodes depend on it. update turns a percentage into a position,
 * and applyToWidget writes the start value to the widget. The widget's horizontal and vertical
 * runs are cleared at construction.
 */
package unnamed;

public class SpreadChainHelper extends LayoutRun {
    public SpreadChainHelper(LayoutWidget widget) {
        super(widget);
        widget.horizontalRun.clear();
        widget.verticalRun.clear();
        // The orientation is read once here into the inherited field. apply and applyToWidget read
        // it again from the widget.
        orientation = ((GuideWidget) widget).getOrientation();
    }

    @Override
    public void update(LayoutDependency system) {
        LayoutNode start = this.start;
        // Only a start node that is resolved but not settled is recomputed from its first target.
        if (!start.resolved) {
            return;
        }
        if (start.settled){
            return;
        }
        LayoutNode dependency = (LayoutNode) start.targets.get(0);

        GuideWidget guideline = (GuideWidget)this.widget;

        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, a parent value of 802 at 0.25 gives 200.5 + 0.5, which is 201.
        int value = (int)( (dependency.value  * guideline.getRelativePercent())+0.5f);

        this.start.resolve(value);

    }


    @Override
    public void apply() {
        GuideWidget guideline = (GuideWidget)this.widget;
        int begin = guideline.getRelativeBegin();
        int end = guideline.getRelativeEnd();
        guideline.getRelativePercent();
        if(guideline.getOrientation() == 1){
            // A value of -1 marks begin or end as unset, and begin takes priority over end. The
            // end margin is negated so the position counts back from the parent's end. For
            // example, an end of 16 gives a margin of -16.
            if(begin != -1){
                this.start.targets.add(this.widget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependents.add(this.start);
                this.start.margin = begin;
            }else if (end != -1){
                this.start.targets.add(this.widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(this.start);
                this.start.margin = -end;
            } else {
                // With neither begin nor end set, the node is marked delegated and targets the
                // parent's end. This is the node whose value update scales by the percentage.
                this.start.delegated = true;
                this.start.targets.add(this.widget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(this.start);
            }
            // The widget's own start and end nodes both follow this single start node.
            addDependency(this.widget.horizontalRun.start);
            addDependency(this.widget.horizontalRun.end);
        }else {
            if(begin != -1){
                this.start.targets.add(this.widget.parent.verticalRun.start);
                this.widget.parent.verticalRun.start.dependents.add(this.start);
                this.start.margin = begin;
            }else if (end != -1){
                this.start.targets.add(this.widget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependents.add(this.start);
                this.start.margin = -end;
            } else {
                this.start.delegated = true;
                this.start.targets.add(this.widget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependents.add(this.start);
            }
            addDependency(this.widget.verticalRun.start);
            addDependency(this.widget.verticalRun.end);
        }
    }

    @Override
    public void applyToWidget() {
        if(((GuideWidget)widget).getOrientation() == 1){
            widget.setHorizontalPosition(start.value);
        }else {
            widget.setVerticalPosition(start.value);
        }
    }

    @Override
    public void clear() {
        // Only the start node is cleared.
        start.clear();
    }

    @Override
    public boolean supportsWrapComputation() {
        return false;
    }

    public final void addDependency(LayoutNode node) {
        // Makes the given node depend on this run's start node
        this.start.dependents.add(node);
        node.targets.add(this.start);
    }
}
