// Stand-in for Fragmentation's DefaultHorizontalAnimator (not served): horizontal slides from the
// framework's own anims; on pop the page below slides in from the left and the top one out to the right
// (the framework has no slide-in-from-right, so a new page appears without animation).
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {

    public DefaultHorizontalAnimator() {
        super(0, 0, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
